package nz.co.zenteto.app_component.deals.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DealOrderDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedOrderAndItsVouchersAreReadBackFromUserData() {
        DealOrder order = new DealOrder();
        order.setDealId(7);
        order.setOrderId(41);
        order.setTotalPrice("$20.00");
        order.setReceiptUrl("http://127.0.0.1/receipt?id=41");
        order.setOrderDate(new Date(1_700_000_000_000L));
        order.setVouchers(Arrays.asList(voucher(7, 41, "AB12"), voucher(7, 41, "CD34")));

        new DealOrderDao(context).saveOrder(order, true);

        assertTrue(context.getDatabasePath("userdata.db").exists());
        List<DealOrder> orders = new DealOrderDao(context).findByDealId(7);
        assertEquals(1, orders.size());
        assertEquals(41, orders.get(0).getOrderId());
        assertEquals("$20.00", orders.get(0).getTotalPrice());
        assertEquals(order.getOrderDate().getTime() / 1000, orders.get(0).getOrderDate().getTime() / 1000);
        List<Voucher> vouchers = new VoucherTable(context).findByDealId(7);
        assertEquals(2, vouchers.size());
        assertEquals("AB12", vouchers.get(0).getVoucherCode());
        assertTrue(new DealOrderDao(context).findByDealId(8).isEmpty());
    }

    private static Voucher voucher(long dealId, long orderId, String code) {
        Voucher voucher = new Voucher();
        voucher.setDealId(dealId);
        voucher.setOrderId(orderId);
        voucher.setVoucherCode(code);
        return voucher;
    }
}
