/*
 * Tests the deals tab of the main screen, filled from NearbyDeals polls. After the tab is chosen,
 * the list must show two place groups nearest first, a badge of 2 on the tab, no info text and no
 * unseen deals in DealDao, and tapping a deal's card starts DealActivity for deal 1. After both
 * deals are made inactive at the server and polled, the badge goes and, once the tab is chosen
 * again, the list is empty and shows its info text. The second test checks that a poll carrying a
 * null promotional_lines field still updates a deal's title.
 */
package nz.co.zenteto.app_component.deals.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.deals.NearbyDeals;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.host.AppHost;

/** Job 18: the deals tab lists the deals of the poll near the user, one group per place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class DealListFragmentTest {

    @Rule public final NearbyDeals deals = new NearbyDeals();

    @Test
    public void dealsTabGroupsNearbyDealsPerPlaceOpensTheTappedOneAndEmptiesWhenTheyEnd() throws Exception {
        AppHost host = deals.host;
        // The navigation view is taken from the main activity so the later badge checks read the
        // same view.
        BottomNavigationView nav = host.current().findViewById(ResourceIds.bottom_navigation);
        host.click(ResourceIds.tab_deals);
        RecyclerView list = host.current().findViewById(ResourceIds.lvDealList);
        // The adapter can still be null right after the tab click, so the predicate checks for
        // null before counting.
        host.runUntil("the deal groups", NearbyDeals.TIMEOUT,
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // One row per place, the nearest first.
        assertNotNull(NearbyDeals.findText(list.getChildAt(0), "Rotorua Lakeside Holiday Park"));
        assertNotNull(NearbyDeals.findText(list.getChildAt(1), "Waitomo Glowworm Tours"));
        assertNotNull(nav.getBadge(ResourceIds.tab_deals));
        assertEquals(2, nav.getBadge(ResourceIds.tab_deals).getNumber());
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.tvDealInfo).getVisibility());
        // Once the list has been shown, no deal counts as unseen.
        assertEquals(0, new DealDao(deals.app).countUnseen());

        View card = NearbyDeals.findText(list, "Two nights for the price of one");
        assertNotNull(host.describe(), card);
        // A deal with this title must not be listed.
        assertNull(NearbyDeals.findText(list, "Free hot chocolate"));
        // The listener sits on a parent of the title view, so the loop climbs until it finds one.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent opened = Shadows.shadowOf(deals.app).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getLongExtra("dealId", 0));

        // Both deals end at the server; the next poll takes them out of range.
        deals.serverDeal(1).put("active", 0L);
        deals.serverDeal(2).put("active", 0L);
        deals.poll();
        host.runUntil("the badge to go", NearbyDeals.TIMEOUT, () -> nav.getBadge(ResourceIds.tab_deals) == null);
        // Switching to the map tab and back makes the deals tab show its list again, and only then
        // is the empty state checked.
        host.click(ResourceIds.tab_map);
        host.click(ResourceIds.tab_deals);
        host.runUntil("the empty list", NearbyDeals.TIMEOUT, () -> list.getAdapter().getItemCount() == 0);
        TextView info = host.current().findViewById(ResourceIds.tvDealInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("There are no deals at the moment", info.getText().toString());
    }

    @Test
    public void aDealSentWithoutPromotionalLinesIsStillUpdatedAndListed() throws Exception {
        // The server renames deal 1 and sends it with no promotional lines (null) in the next poll.
        deals.serverDeal(1).put("title", "Three nights for the price of two");
        // put with null keeps the key with a null value rather than removing it.
        deals.serverDeal(1).put("promotional_lines", null);
        deals.poll();
        deals.host.click(ResourceIds.tab_deals);
        RecyclerView list = deals.host.current().findViewById(ResourceIds.lvDealList);
        // The poll is applied asynchronously, so the test waits for the new title instead of
        // checking at once.
        deals.host.runUntil("the renamed deal", NearbyDeals.TIMEOUT,
                () -> NearbyDeals.findText(list, "Three nights for the price of two") != null);
    }
}
