/*
 * Exercises two screens that share the lvDealList RecyclerView: PoiDealListActivity, started with
 * a poiId extra, and DealClaimedListActivity. The test checks that a place's list shows only that
 * place's deal and updates the card's distance when the device moves. It then checks that the
 * claimed list starts empty with an info text and, after one paid purchase through the NearbyDeals
 * flow, shows that deal with its claimed marker and opens it when tapped. shownList waits until
 * the screen is current and its row count is reached.
 */
package nz.co.zenteto.app_component.deals.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.deals.NearbyDeals;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.deals.payment.PaymentActivity;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;

/** Job 20: the per-place deal list and "My deals", the deals the user has bought. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class DealClaimedListActivityTest {

    /**
     * The rule supplies the host, the app and the purchase steps used below.
     */
    @Rule public final NearbyDeals deals = new NearbyDeals();

    @Test
    public void placeListShowsThatPlacesDealsAndMyDealsOnlyBoughtOnes() throws Exception {
        AppHost host = deals.host;
        // The place profile's "view deals" for the Rotorua holiday park.
        host.current().startActivity(new Intent(deals.app, PoiDealListActivity.class).putExtra("poiId", 102L));
        // Place 102's list must hold one row, and the other place's deal must be absent.
        RecyclerView placeList = shownList(PoiDealListActivity.class, 1);
        assertNotNull(NearbyDeals.findText(placeList, "Two nights for the price of one"));
        assertNull(NearbyDeals.findText(placeList, "20% off the glowworm tour"));
        // the person moves on to Taupo: the card's distance follows
        String distance = ((TextView) placeList.findViewById(ResourceIds.tvDistance)).getText().toString();
        ReturningUser.deviceAt(-38.6857, 176.0702);
        host.runUntil("the new distance", NearbyDeals.TIMEOUT,
                () -> !distance.equals(((TextView) placeList.findViewById(ResourceIds.tvDistance)).getText().toString()));

        // The drawer's "My deals" before anything is bought.
        host.current().startActivity(new Intent(deals.app, DealClaimedListActivity.class));
        shownList(DealClaimedListActivity.class, 0);
        TextView info = host.current().findViewById(ResourceIds.tvDealInfo);
        assertEquals("You have not claimed any deals yet", info.getText().toString());

        // One voucher of deal 1 is bought through the full payment flow, which is what puts it
        // into "My deals".
        ActivityController<DealActivity> deal = deals.openDeal(1);
        deals.payNow(deal, 1);
        PaymentActivity payment = deals.paymentPage(deal);
        deals.payOnPage(payment);
        deals.returnTo(deal, payment);

        host.current().startActivity(new Intent(deals.app, DealClaimedListActivity.class));
        RecyclerView claimed = shownList(DealClaimedListActivity.class, 1);
        View card = NearbyDeals.findText(claimed, "Two nights for the price of one");
        assertNotNull(host.describe(), card);
        // The claimed marker shows on the card, and the info text hides once rows exist.
        assertEquals(View.VISIBLE, claimed.findViewById(ResourceIds.claimedV).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.tvDealInfo).getVisibility());
        // The search finds the title TextView, so the loop climbs its parents to the view that
        // holds the click listener.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Robolectric records the started intent instead of launching it, so the test reads it
        // here.
        Intent opened = Shadows.shadowOf(deals.app).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 makes a missing dealId extra fail the check.
        assertEquals(1, opened.getLongExtra("dealId", 0));
    }

    private RecyclerView shownList(Class<?> screen, int rows) {
        AppHost host = deals.host;
        // Activities start asynchronously in the host, so the test waits until the current one is
        // the expected class.
        host.runUntil(screen.getSimpleName(), NearbyDeals.TIMEOUT, () -> screen.isInstance(host.current()));
        RecyclerView list = host.current().findViewById(ResourceIds.lvDealList);
        // The adapter count and the child count must both match, so the rows are bound to views
        // and not only loaded, and findViewById on the list can reach them.
        host.runUntil("its deals", NearbyDeals.TIMEOUT,
                () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }
}
