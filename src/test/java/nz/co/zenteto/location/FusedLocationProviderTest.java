/*
 * Tests that a returning user's background GPS fixes are filtered by accuracy and, once accepted,
 * stored as the last tracked and last poll location and reported to the backend as a
 * location_change user event. The test launches to the main screen with only the GPS provider
 * enabled, then feeds fixes through gpsFix, which runs the host so the app's listeners and queued
 * jobs handle each fix before the clock moves on.
 */
package nz.co.zenteto.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.LocationException;

/** Background location tracking: fused updates are recorded and sent with the next poll. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class FusedLocationProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private AppHost host;

    /** The GPS reports a fix; the next fix is let through by the low-power request's 10 minutes. */
    private void gpsFix(double lat, double lng, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp come from the shadowed clocks,
        // so each fix carries the current time when delivered.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        host.step();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
    }

    @Test
    public void accurateFixesAreTrackedAndPolledWithAndInaccurateOnesAreDropped() throws Exception {
        host = new AppHost();
        ReturningUser.allowLocation();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReturningUser.leftTheAppAnHourAgo();
        ReturningUser.launchToMainScreen(host);

        gpsFix(-45.0312, 168.6626, 150);
        // The fix with accuracy 150 is dropped: nothing has been tracked yet, so reading the last
        // tracked location throws.
        assertThrows(LocationException.class, () -> AppSettings.getLastTrackedLocation(app));

        gpsFix(-44.0047, 170.477, 12);
        Location tracked = AppSettings.getLastTrackedLocation(app);
        assertEquals(-44.0047, tracked.getLatitude(), 1e-6);
        assertEquals(170.477, tracked.getLongitude(), 1e-6);
        assertEquals(-44.0047, AppSettings.getLastPollLocation(app).getLatitude(), 1e-6);
        boolean sent = false;
        // Scans the user_event submissions the backend received for a location_change whose
        // latitude matches; adding 44.0047 to the sent value turns -44.0047 into 0, within the
        // 1e-4 tolerance.
        for (Map<String, Object> event : backend.server().submissions("user_event")) {
            sent |= "location_change".equals(event.get("what"))
                    && Math.abs(((Number) event.get("latitude")).doubleValue() + 44.0047) < 1e-4;
        }
        assertTrue("the location change event reached the server", sent);
    }
}
