package nz.co.zenteto.recommendation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 21: the "For you" tab lists featured/recommended places near the person. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class RecommendationFragmentTest {

    @Rule public final StandInBackend backend = new StandInBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    /** At Franz Josef: the featured Tekapo camp (73 km) leads the nearer, only recommended viewpoint. */
    @Test
    public void forYouTabListsNearbyPlacesFeaturedFirstAndOpensProfile() {
        AppHost host = new AppHost();
        mainScreenWithPois(host, -41.2865, 174.7762);
        // The person travels on to Franz Josef: the new fix (past the 10 s fastest interval) reloads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        moveTo(-43.388, 170.183);

        host.current().findViewById(ResourceIds.tab_recomendation).performClick();
        RecyclerView list = host.current().findViewById(ResourceIds.lvRecommendations);
        host.runUntil("recommendations", 10_000, () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(ResourceIds.tvPoiName)).getText().toString());
        }
        // Wellington/North Island places are beyond 100 km; Franz Josef is nearer but not featured.
        assertEquals(List.of("Lake Tekapo Lakefront Camp", "Franz Josef Glacier Viewpoint"), names);

        list.getChildAt(0).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(101L, profile.getLongExtra("poiId", 0));
        assertEquals("recommendation", profile.getStringExtra("origin"));
    }

    /** A new GPS fix at that place. */
    public static void moveTo(double lat, double lng) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
    }

    /** Signed in, terms and walkthrough done, at the given place, with the POIs of one poll. */
    public static void mainScreenWithPois(AppHost host, double lat, double lng) {
        ReturningUser.allowLocation();
        moveTo(lat, lng);
        ReturningUser.launchToMainScreen(host);
        ReturningUser.syncPois(host);
    }
}
