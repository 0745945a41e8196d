/*
 * Checks category filtering on the map tab from start to end. A facility-filter category record is
 * put on the server first. The tab is then opened, polled, reshown so its menu is rebuilt with the
 * polled categories, and panned so that five markers show. The category list is opened from the
 * toolbar's action view and measured and laid out by hand so its rows exist, and then the Camping
 * row is clicked. The filter dialog from that row's filter button then narrows the markers further
 * once the list is closed.
 */
package nz.co.zenteto.app_component.map.category.adapter;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.map.MapTab;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;

/** Job 9: picking a category limits the markers to it; its facility filter narrows them further. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class CategoryAdapterTest {

    /**
     * JUnit runs this rule around each test; the category record below is written to its server.
     */
    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void choosingACategoryAndAFacilityFilterNarrowsTheMarkers() {
        // the backend offers "Toilets" as a facility filter (flag 4096)
        Map<String, Object> toilets = new HashMap<>();
        toilets.put("_id", 128);
        toilets.put("parent__id", 33);
        toilets.put("menu_icon_id", 128);
        toilets.put("display", "Toilets");
        toilets.put("display_full", "Toilets");
        // 4096 | 4 sets both bits in the one flags field, giving 4100.
        toilets.put("flags", 4096 | 4);
        toilets.put("coef", 10);
        toilets.put("major_color", "#1565c0");
        backend.server().putRecord("cat", toilets);

        // The order matters: poll brings the new category, reshow rebuilds the menu with it, and
        // pan settles the markers at zoom 6.
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open().poll().reshow().pan(-38.1368, 176.2497, 6);
        assertEquals(Arrays.asList("Grey Lynn Driveway", "Ponsonby Driveway Stay", "Rotorua Lakeside Holiday Park",
                "Taupo Dump Station", "Waitomo Glowworm Tours"), tab.markerTitles());

        View categoriesButton = tab.menuItem(ResourceIds.menu_categories).getActionView();
        categoriesButton.performClick();
        RecyclerView categories = tab.fragment().getView().findViewById(ResourceIds.lvCategories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // A RecyclerView creates no child rows until it is measured and laid out, so without this
        // row() would find no children.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1000, 4000);

        View camping = row(categories, "Camping");
        // Selecting the row hides the list and refilters the markers; settle waits until the
        // markers stop changing.
        camping.performClick();
        tab.settle();
        assertEquals(View.GONE, categories.getVisibility());
        // Three of the five earlier markers belong to Camping.
        assertEquals(Arrays.asList("Grey Lynn Driveway", "Ponsonby Driveway Stay", "Rotorua Lakeside Holiday Park"), tab.markerTitles());

        // filter Camping to places with toilets
        categoriesButton.performClick();
        // The row view found earlier is reused, which relies on the list keeping the same child
        // views when it is shown again.
        camping.findViewById(ResourceIds.btFilter).performClick();
        tab.host.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView filters = dialog.findViewById(ResourceIds.lvCategory);
        // Exactly one filter is offered, the Toilets record added at the start.
        assertEquals(1, filters.getAdapter().getCount());
        // The item view is built fresh from the adapter for position 0 and passed with id 0 to
        // tick that one filter.
        filters.performItemClick(filters.getAdapter().getView(0, null, filters), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tab.host.step();

        // closing the list applies the filter
        categoriesButton.performClick();
        tab.settle();
        // Of the three Camping markers, only the Rotorua one passes the Toilets filter.
        assertEquals(Arrays.asList("Rotorua Lakeside Holiday Park"), tab.markerTitles());
    }

    /**
     * Searches the list's direct children for a tvCategroyName label equal to name; children
     * without that label are skipped by the null check. If no row matches, the test fails naming
     * the category.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(ResourceIds.tvCategroyName);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no category row " + name);
    }
}
