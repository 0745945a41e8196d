/*
 * Follows a favourite from a place's profile to the drawer's list. The main screen is first set up
 * with places near the given coordinates. The favourites screen must then show its info text and
 * no rows. Place 102 is opened and favourited through its menu item, and the list is reopened. Its
 * single row must show the place's name and, when clicked, start a profile intent with poiId 102
 * and origin "favourite_list".
 */
package nz.co.zenteto.app_component.favourite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.recommendation.RecommendationFragmentTest;
import nz.co.zenteto.util.intent.PoiActivityIntent;
import nz.co.zenteto.util.intent.PoiOrigin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 28: a place favourited on its profile shows in the drawer's favourites list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class FavouritesActivityTest {

    /**
     * The backend rule serves the place data that the main screen and the profile load.
     */
    @Rule public final StandInBackend backend = new StandInBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouritedPlaceIsListedAndOpensItsProfile() {
        AppHost host = new AppHost();
        // The main-screen setup from the recommendation test is reused with the same coordinates.
        RecommendationFragmentTest.mainScreenWithPois(host, -38.1368, 176.2497);
        Activity main = host.current();

        // No favourites yet: the info text instead of rows.
        RecyclerView list = openFavourites(host, main);
        host.runUntil("the info text", 10_000,
                () -> host.current().findViewById(ResourceIds.tvInfo).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        host.current().startActivity(new PoiActivityIntent(host.current(), 102, PoiOrigin.LIST));
        host.runUntil("the profile", 10_000, () -> host.current() instanceof ProfileActivity);
        // The shadow fires the menu item directly without opening the options menu.
        shadowOf(host.current()).clickMenuItem(ResourceIds.menuAddFavourite);

        // Opening again from the stored main activity starts a new FavouritesActivity, so its list
        // is looked up again.
        RecyclerView favourites = openFavourites(host, main);
        host.runUntil("the favourite", 10_000, () -> favourites.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.tvInfo).getVisibility());
        // The RecyclerView is measured and laid out at a fixed size so it creates its row views;
        // otherwise getChildAt(0) can find no row.
        favourites.measure(0, 0);
        favourites.layout(0, 0, 1000, 2000);
        View row = favourites.getChildAt(0);
        assertEquals("Rotorua Lakeside Holiday Park",
                ((TextView) row.findViewById(ResourceIds.tvPoiName)).getText().toString());

        row.performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(102L, profile.getLongExtra("poiId", 0));
        assertEquals("favourite_list", profile.getStringExtra("origin"));
    }

    /** The drawer's "Favourites" entry on the main screen. */
    private static RecyclerView openFavourites(AppHost host, Activity main) {
        main.findViewById(ResourceIds.menuFavourite).performClick();
        // The isFinishing check skips an earlier FavouritesActivity that is closing, so only a
        // live list is returned.
        host.runUntil("the favourites", 10_000, () -> host.current() instanceof FavouritesActivity
                && !host.current().isFinishing());
        return host.current().findViewById(ResourceIds.lvPoiList);
    }
}
