/*
 * Drives the app end to end under Robolectric to check geofenced suggestions. After launch, a GPS
 * fix at Lake Tekapo triggers a poll, and the app fences the nearby suggestion. Simulated
 * transitions then decide whether a notification is posted. Geofences live in the static
 * GeofencingClient registry, so they are cleared before and after the test. The host field is set
 * inside the test and must exist before transition() is called, because that helper steps it.
 * Every transition is reported under request id "1", the one fence the test expects.
 */
package nz.co.zenteto.location.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.host.Onboarding;

/**
 * Geofenced suggestions: fences around the server's suggestions near the device; entering one
 * with the app in the background posts the suggestion's notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class GeofenceTransitionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private AppHost host;

    /** The fences live in the location service, which outlives the app: a new device has none. */
    private void removeAllGeofences() {
        // Removes fences by the PendingIntent each batch was registered under, so every batch goes
        // regardless of the ids inside it.
        for (PendingIntent fences : GeofencingClient.getRegisteredGeofences().keySet()) {
            LocationServices.getGeofencingClient(app).removeGeofences(fences);
        }
    }

    /**
     * Runs even when the test fails, so a later test doesn't start with this test's fence still
     * registered.
     */
    @After
    public void forgetFences() {
        removeAllGeofences();
    }

    /**
     * Flattens every registered batch into one list of request ids; an empty list means no fences
     * are set yet.
     */
    private List<String> fenceIds() {
        List<String> ids = new ArrayList<>();
        for (List<Geofence> fences : GeofencingClient.getRegisteredGeofences().values()) {
            for (Geofence fence : fences) {
                ids.add(fence.getRequestId());
            }
        }
        return ids;
    }

    private void transition(int transition, Location at) {
        // Reports the transition for fence "1" and steps the host once, so the app handles it
        // before the caller asserts.
        GeofencingClient.reportTransition(app, transition, at, "1");
        host.step();
    }

    @Test
    public void enteringANearbySuggestionsFenceInTheBackgroundNotifiesOnceInItsCooldown() throws Exception {
        // Clears fences another test left behind, since the registry outlives the app.
        removeAllGeofences();
        host = new AppHost();
        ReturningUser.allowLocation();
        // Backdates the install by one day (86,400,000 ms); left alone, the package manager
        // reports 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 86_400_000;
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReturningUser.leftTheAppAnHourAgo();
        ReturningUser.launchToMainScreen(host);

        // A fix at Lake Tekapo: the poll brings the suggestions, then the fences are set around it.
        Location tekapo = new Location(LocationManager.GPS_PROVIDER);
        tekapo.setLatitude(-44.0047);
        tekapo.setLongitude(170.477);
        tekapo.setAccuracy(10);
        tekapo.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(tekapo);
        // Waits up to Onboarding.TIMEOUT, because the poll and the fence setup complete
        // asynchronously after the fix.
        host.runUntil("the geofences", Onboarding.TIMEOUT, () -> !fenceIds().isEmpty());
        assertEquals("only the suggestion within 20 km is fenced", List.of("1"), fenceIds());

        // The user leaves the app and drives into the fence.
        host.leaveApp();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The app is in the background here, so entering the fence is expected to post a
        // notification.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, tekapo);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Warning ! Camp responsibly", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Only certified self-contained vehicles may stay here.",
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("suggestion", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("custom_action"));

        // Leaving stamps the suggestion as shown; coming back within its 24 h cooldown posts nothing.
        notifications.cancelAll();
        // Clearing first means the final check sees only what the exit and the re-entry post; the
        // exit is what records the suggestion as shown.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, tekapo);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, tekapo);
        // Empty because the re-entry falls within the 24 h cooldown that the exit started.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
