/*
 * Drives a deal's detail screen through the NearbyDeals rule, which opens the deal, asks to pay
 * for a quantity, reaches the payment page and returns to the deal, while the rule's server object
 * records order states and vouchers. The first test checks that a canceled payment releases the
 * reservation and leaves no stored vouchers or claimed flag, and that a paid one shows the codes
 * in a receipt dialog and swaps the buttons. The second checks that server refusals appear as a
 * message dialog and create no order. The third reads the quantity spinner as server limits change
 * and polls refresh the local deal store.
 */
package nz.co.zenteto.app_component.deals.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.deals.NearbyDeals;
import nz.co.zenteto.app_component.deals.payment.DealOrderDao;
import nz.co.zenteto.app_component.deals.payment.PaymentActivity;
import nz.co.zenteto.app_component.deals.payment.VoucherTable;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.host.AppHost;

/**
 * Job 19: buying vouchers of a deal. The reservation goes to the stand-in server, whose billing
 * page answers unpaid unless the test itself marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class DealActivityTest {

    /**
     * As an instance field the rule is built anew for each test method, and every helper below
     * reads the app, host and server from it.
     */
    @Rule public final NearbyDeals deals = new NearbyDeals();

    @Test
    public void unpaidPaymentReleasesTheReservationAndOnlyAPaidOneStoresTheVouchers() throws Exception {
        ActivityController<DealActivity> deal = deals.openDeal(1);
        // Both buttons are looked up once and checked again later, which works because returnTo
        // brings back this same DealActivity controller.
        View buy = deal.get().findViewById(ResourceIds.btBookNow);
        View vouchers = deal.get().findViewById(ResourceIds.btViewVouchers);
        assertEquals(View.VISIBLE, buy.getVisibility());

        deals.payNow(deal, 2);
        PaymentActivity payment = deals.paymentPage(deal);
        // Only one reservation exists so far, so index 0 is its order id.
        long unpaid = deals.server.orderIds().get(0);
        assertEquals("RESERVED", deals.server.orderState(unpaid));
        // A call made before the payment page has loaded is not the page's: it is ignored.
        NearbyDeals.bridge(payment).paymentSuccessful("{\"order\":{\"id\":" + unpaid + "},\"vouchers\":[\"X1\"]}");
        // The activity still running shows that the early success call was dropped.
        assertFalse(payment.isFinishing());
        String page = deals.loadPage(payment);
        // The page text is also the failure message, so a failed check prints what the page held.
        assertTrue(page, page.contains("GeoZone.paymentCanceled(); }"));
        NearbyDeals.bridge(payment).paymentCanceled();
        assertTrue(payment.isFinishing());
        deals.returnTo(deal, payment);
        // The release happens after the return and not at once, so the test waits on the server
        // state for up to TIMEOUT.
        deals.host.runUntil("the release", NearbyDeals.TIMEOUT, () -> "RELEASED".equals(deals.server.orderState(unpaid)));
        assertEquals(View.GONE, vouchers.getVisibility());
        assertTrue(new VoucherTable(deals.app).findByDealId(1).isEmpty());
        assertFalse(new DealDao(deals.app).findById(1).isClaimed());

        // The same deal is bought again with quantity 2 after the first order was released.
        deals.payNow(deal, 2);
        payment = deals.paymentPage(deal);
        long paid = deals.payOnPage(payment);
        deals.returnTo(deal, payment);

        List<String> codes = deals.server.vouchers(paid);
        // The server issued one code per voucher asked for.
        assertEquals(2, codes.size());
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertTrue(receipt.isShowing());
        // Each code is followed by a newline, so codes A and B must read "A\nB\n".
        assertEquals(codes.get(0) + "\n" + codes.get(1) + "\n",
                ((TextView) receipt.findViewById(ResourceIds.tvVoucherCodes)).getText().toString());
        assertEquals(View.VISIBLE, vouchers.getVisibility());
        assertEquals(View.GONE, buy.getVisibility());
        assertTrue(new DealDao(deals.app).findById(1).isClaimed());
        // The stored order holds the paid order's id, not the released one.
        assertEquals(paid, new DealOrderDao(deals.app).findByDealId(1).get(0).getOrderId());
        assertEquals("PAID", deals.server.orderState(paid));
    }

    @Test
    public void reservationRefusedByTheServerShowsWhyAndOpensNoPayment() throws Exception {
        ActivityController<DealActivity> deal = deals.openDeal(1);
        // Other people have bought all but one voucher.
        deals.serverDeal(1).put("redemptions", 9L);
        deals.payNow(deal, 2);
        // message() returns "" until a dialog with both text views is the latest one, so the wait
        // ends only once the refusal is shown.
        deals.host.runUntil("the refusal", NearbyDeals.TIMEOUT, () -> message().contains("Only 1 is available"));
        assertTrue(message().contains("The deal could not be claimed"));

        // The deal has ended at the server since the last poll.
        deals.serverDeal(1).put("active", 0L);
        deals.payNow(deal, 1);
        deals.host.runUntil("the refusal", NearbyDeals.TIMEOUT, () -> message().contains("This deal has expired"));
        // Neither refused request reached the server as an order, and no payment page was started.
        assertTrue(deals.server.orderIds().isEmpty());
        assertFalse(deals.host.current() instanceof PaymentActivity);
    }

    @Test
    public void theVoucherDialogOffersWhatThePersonMayBuyNow() throws Exception {
        assertEquals(List.of("1", "2"), quantities(1));
        assertEquals("no per-user limit: what is left", List.of("1", "2", "3"), quantities(2));

        deals.serverDeal(1).put("redemptions", 9L);
        // A maximum_redemptions of 0 is the no-total-limit case that the assertion messages below
        // rely on.
        deals.serverDeal(2).put("maximum_redemptions", 0L);
        deals.poll();
        // Both changes come in one poll, so seeing deal 2 unlimited in DealDao means that poll has
        // been stored locally.
        deals.host.runUntil("the changed deals", NearbyDeals.TIMEOUT,
                () -> new DealDao(deals.app).findById(2).isUnlimited());
        assertEquals("one left", List.of("1"), quantities(1));
        assertEquals("no limit at all", List.of("1"), quantities(2));
        deals.serverDeal(1).put("maximum_redemptions", 0L);
        deals.poll();
        deals.host.runUntil("the changed deal", NearbyDeals.TIMEOUT,
                () -> new DealDao(deals.app).findById(1).isUnlimited());
        assertEquals("no total limit: the per-user one", List.of("1", "2"), quantities(1));
    }

    /** The quantities the voucher dialog of the deal offers. */
    private List<String> quantities(long dealId) {
        // Each call opens a fresh DealActivity for the deal, and step() lets the quantity dialog
        // appear.
        deals.openDeal(dealId).get().findViewById(ResourceIds.btBookNow).performClick();
        deals.host.step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Adapter offered = ((Spinner) dialog.findViewById(ResourceIds.spinner1)).getAdapter();
        List<String> quantities = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++) {
            quantities.add((String) offered.getItem(i));
        }
        // The dialog is closed so it does not stay showing over the next deal this helper opens.
        dialog.dismiss();
        return quantities;
    }

    /**
     * Heading and message are joined with a space, and "" is returned when the latest dialog lacks
     * either view.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView heading = dialog.findViewById(ResourceIds.tvDialogHeading);
        TextView text = dialog.findViewById(ResourceIds.tvMessage);
        return heading == null || text == null ? "" : heading.getText() + " " + text.getText();
    }
}
