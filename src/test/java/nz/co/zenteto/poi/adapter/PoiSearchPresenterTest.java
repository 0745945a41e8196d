/*
 * Exercises the map tab's search end to end. The tab is opened at Rotorua, synced by one poll and
 * panned to zoom 6; then queries are typed into the toolbar SearchView. Results appear in the list
 * ordered by distance from the device, and also as markers. A row can open a marker's info window
 * or the place's profile, and collapsing the search restores the markers of the visible region.
 * The second test closes the search before the last known location returns, to check that the
 * pending search is discarded.
 */
package nz.co.zenteto.poi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.map.MapTab;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;

/** Job 8: the map search finds synced POIs by name, lists them nearest first and shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class PoiSearchPresenterTest {

    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void searchTextListsMatchingPoisNearestFirstAndARowOpensTheProfile() {
        // Both tests share this setup: device and camera at Rotorua, zoom 6, after one poll has
        // stored the POIs.
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open().poll().pan(-38.1368, 176.2497, 6);
        View root = tab.fragment().getView();
        TextView info = root.findViewById(ResourceIds.tvSearchResultsInfo);
        ListView list = root.findViewById(ResourceIds.rvPois);

        MenuItem search = tab.menuItem(ResourceIds.search);
        // The SearchView is read from the menu item only after it is expanded.
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // two letters are not a search yet
        searchView.setQuery("Ca", false);
        // One step is enough to show that the two-letter query started nothing: the info text
        // stays hidden.
        tab.host.step();
        assertEquals(View.GONE, info.getVisibility());

        searchView.setQuery("camp", false);
        // Waits until the count text shows and the progress bar hides, so the search has fully
        // finished.
        tab.host.runUntil("the results", 10_000, () -> info.getVisibility() == View.VISIBLE
                && root.findViewById(ResourceIds.pbProgress).getVisibility() == View.GONE);
        // Ordered by distance from Rotorua: Wellington first, then Tekapo, then Queenstown.
        assertEquals(Arrays.asList("Wellington Waterfront Camp", "Lake Tekapo Lakefront Camp",
                "Queenstown Campervan Parking"), names(list));
        assertTrue(info.getText().toString().contains("3"));
        // The tab settles before the marker titles are read, so the markers reflect the results.
        tab.settle();
        assertEquals(Arrays.asList("Lake Tekapo Lakefront Camp", "Queenstown Campervan Parking",
                "Wellington Waterfront Camp"), tab.markerTitles());

        // "show on map" on a row opens that POI's marker
        list.getAdapter().getView(1, null, list).findViewById(ResourceIds.btShowOnMap).performClick();
        // Row 1 is Lake Tekapo, so its marker's info window is the one that opens.
        assertTrue(tab.map.isInfoWindowShown(tab.marker("Lake Tekapo Lakefront Camp")));

        // Clicking row 0 (Wellington, id 108) starts the profile with origin "list".
        list.getAdapter().getView(0, null, list).performClick();
        Intent profile = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(108L, profile.getLongExtra("poiId", 0));
        assertEquals("list", profile.getStringExtra("origin"));

        // closing the search brings back the POIs of the visible region
        search.collapseActionView();
        // Settling lets the region's POIs reload after the search closes.
        tab.settle();
        assertEquals(View.GONE, info.getVisibility());
        assertTrue(tab.markerTitles().contains("Rotorua Lakeside Holiday Park"));
    }

    @Test
    public void closingTheSearchBeforeTheLocationArrivesDropsTheSearch() {
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open().poll().pan(-38.1368, 176.2497, 6);
        View root = tab.fragment().getView();
        MenuItem search = tab.menuItem(ResourceIds.search);
        search.expandActionView();

        // the user types a query and closes the search before the last location comes back
        ((SearchView) search.getActionView()).setQuery("camp", false);
        // Collapsed right after the query, before the location request can answer.
        search.collapseActionView();
        tab.settle();
        assertEquals(View.GONE, root.findViewById(ResourceIds.tvSearchResultsInfo).getVisibility());
        assertEquals(View.GONE, root.findViewById(ResourceIds.pbProgress).getVisibility());
        // The region's markers are back, so the late location did not run the search.
        assertTrue(tab.markerTitles().contains("Rotorua Lakeside Holiday Park"));
    }

    /**
     * Reads the names from the adapter's PointOfInterest items in adapter order, not from row
     * views.
     */
    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PointOfInterest) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
