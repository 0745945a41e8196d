/*
 * Checks DealOrderDao and VoucherTable against the SQLite file userdata.db. One test saves an
 * order with two vouchers and reads both back by deal id. The other writes a version-11 file by
 * hand, with its tables and one order row, and expects the DAO to open and upgrade it so the order
 * is still found.
 */
package nz.co.zenteto.app_component.deals.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DealOrderDaoTest {

    /**
     * Robolectric's application context supplies the database path that both DAOs and the test
     * use.
     */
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

        // Saving creates userdata.db in the app's database directory.
        assertTrue(context.getDatabasePath("userdata.db").exists());
        List<DealOrder> orders = new DealOrderDao(context).findByDealId(7);
        assertEquals(1, orders.size());
        assertEquals(41, orders.get(0).getOrderId());
        assertEquals("$20.00", orders.get(0).getTotalPrice());
        // Both times are divided by 1000, so only whole seconds are compared and the check still
        // holds if the stored date drops milliseconds.
        assertEquals(order.getOrderDate().getTime() / 1000, orders.get(0).getOrderDate().getTime() / 1000);
        List<Voucher> vouchers = new VoucherTable(context).findByDealId(7);
        assertEquals(2, vouchers.size());
        // The first saved code comes back first.
        assertEquals("AB12", vouchers.get(0).getVoucherCode());
        // A deal with no orders yields an empty list, not null.
        assertTrue(new DealOrderDao(context).findByDealId(8).isEmpty());
    }

    @Test
    public void ordersOfAVersion11UserDataFileAreReadAfterTheUpgrade() {
        // The person updates from an old release whose userdata.db (version 11) holds an order.
        File file = context.getDatabasePath("userdata.db");
        // The database directory is created first, since nothing may have opened a database yet.
        file.getParentFile().mkdirs();
        // try-with-resources closes the hand-made file before the DAO opens it.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE user_input (_id integer PRIMARY KEY AUTOINCREMENT, isSent integer NOT NULL,"
                    + " content text NOT NULL, type text NOT NULL)");
            old.execSQL("CREATE TABLE deal (id INTEGER PRIMARY KEY, poi_id INTEGER, title TEXT, description TEXT,"
                    + " terms_and_conditions TEXT, price TEXT, discount REAL, starts_at TEXT, ends_at TEXT,"
                    + " claimed_count INTEGER, redemptions INTEGER, maximum_redemptions INTEGER,"
                    + " maximum_redemptions_per_user INTEGER, longitude REAL, latitude REAL, poi_icon INTEGER,"
                    + " claimed_date TEXT, has_notified_user INTEGER DEFAULT 0, is_seen INTEGER DEFAULT 0,"
                    + " is_inrange INTEGER DEFAULT 1, is_claimed INTEGER DEFAULT 0)");
            old.execSQL("CREATE TABLE product_order (order_id INTEGER PRIMARY KEY, dealId INTEGER, total_price TEXT,"
                    + " receipt_url TEXT, order_date TEXT, email_sent INTEGER DEFAULT 0)");
            old.execSQL("CREATE TABLE voucher (dealId INTEGER, order_id INTEGER, voucher_code TEXT)");
            // In column order: order id 41, deal 7, price, no receipt URL, the order date as text
            // and email_sent set to 1.
            old.execSQL("INSERT INTO product_order VALUES (41, 7, '$20.00', NULL, '2023-11-14 22:13:20', 1)");
            // The stored version of 11 marks the file as the old schema that the DAO must upgrade.
            old.setVersion(11);
        }

        // Finding the row shows that opening the old file kept its product_order data.
        List<DealOrder> orders = new DealOrderDao(context).findByDealId(7);
        assertEquals(1, orders.size());
        assertEquals("$20.00", orders.get(0).getTotalPrice());
    }

    private static Voucher voucher(long dealId, long orderId, String code) {
        Voucher voucher = new Voucher();
        voucher.setDealId(dealId);
        voucher.setOrderId(orderId);
        voucher.setVoucherCode(code);
        return voucher;
    }
}
