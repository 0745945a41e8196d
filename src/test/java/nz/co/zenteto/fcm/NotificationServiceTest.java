/*
 * Robolectric tests of the notifications that follow a poll: each test brings the app to a state
 * through AppHost and the host helpers, fires the app's poll alarm, then reads the posted
 * notifications from the shadow NotificationManager by id and inspects their titles, texts and the
 * intents their taps would send. The deal tests share startAt, which must run before firePollAlarm
 * because it creates the host, places the device and launches to the main screen, after which the
 * poll alarm must be scheduled for firePollAlarm to find it. The message test swaps the rule's
 * server for one serving edited data.
 */
package nz.co.zenteto.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.navigation.BaseBottomNavigationActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.data_and_sync.sync.PollWakefulReceiver;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import stubserver.BackendServer;

/** Notifications of the deals near the user and the server messages that the poll brings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class NotificationServiceTest {

    /**
     * Notification ids under which the deals and server-message notifications are looked up;
     * getNotification returns null when nothing was posted under the id.
     */
    private static final int DEALS = 3331;
    private static final int MESSAGE = 3332;

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private AppHost host;
    /**
     * Set in startAt after the launch, so only the deal tests fill it; the message test takes its
     * own shadow instead.
     */
    private ShadowNotificationManager notifications;

    /** A returning user with the app in the foreground, whose phone last placed it here. */
    private void startAt(double lat, double lng) throws Exception {
        // The host comes first: its constructor clears any queued job work and creates the
        // manifest's content providers before the app is launched.
        host = new AppHost();
        ReturningUser.allowLocation();
        // Only the network provider is enabled and given a last known fix, stamped with the
        // current time.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ReturningUser.leftTheAppAnHourAgo();
        ReturningUser.launchToMainScreen(host);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** The poll alarm goes off; the host runs the poll and the notification work it queues. */
    private void firePollAlarm() {
        // Throws if no scheduled alarm targets PollWakefulReceiver, and runs one host step after
        // sending it.
        ReturningUser.fireAlarm(host, PollWakefulReceiver.class);
    }

    @Test
    public void dealsNearbyAreNotifiedOnceAndSeveralOpenTheDealsTab() throws Exception {
        // The backend's data is expected to hold two deals near this point, which gives the plural
        // title and a tap that opens the deals tab.
        startAt(-38.1368, 176.2497);

        firePollAlarm();

        Notification deals = notifications.getNotification(DEALS);
        assertEquals("There are 2 deals near you", deals.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(deals.contentIntent).getSavedIntent();
        assertEquals(BottomNavigationActivity.class.getName(), tap.getStringExtra("from_notification_start_class"));
        assertEquals(ResourceIds.tab_deals, tap.getIntExtra(BaseBottomNavigationActivity.TAB_ID_KEY, 0));

        // With the shown notifications cleared, a null after the second poll can only mean that
        // poll posted nothing under DEALS.
        app.getSystemService(NotificationManager.class).cancelAll();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        firePollAlarm();
        assertNull("deals already notified are not notified again", notifications.getNotification(DEALS));
    }

    @Test
    public void aServerMessagePolledWithNoMainScreenOpenIsNotified() throws Exception {
        Path data = Files.createTempDirectory("backend");
        // Copies the backend's data file into a temporary directory with the empty message filled
        // in; if the file lacks that exact text, the message stays empty and the assertions below
        // fail.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/backend.json")), StandardCharsets.UTF_8);
        Files.write(data.resolve("backend.json"), json.replace("\"message\": \"\"",
                "\"message\": \"The Desert Road is closed\"").getBytes(StandardCharsets.UTF_8));
        // Port 0 takes any free port; setting the property here overrides the one the rule set in
        // before(), the rule's after() clears it once the test ends, and the finally stops only
        // this server.
        BackendServer server = BackendServer.start(0, data);
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        try {
            // A new user accepts the terms, then leaves the walkthrough and comes back to it.
            host = new AppHost();
            // Accepting the terms, leaving and returning leaves the walkthrough in front, not
            // BottomNavigationActivity, when the alarm fires.
            Onboarding.launchToTerms(host);
            Onboarding.acceptTerms(host);
            host.leaveApp();
            host.returnToApp();

            firePollAlarm();

            // A fresh shadow is read because startAt, which sets the notifications field, is not
            // called here.
            Notification message = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MESSAGE);
            assertEquals("Message from GeoZone", message.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("The Desert Road is closed", message.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSingleDealNearbyOpensThatDeal() throws Exception {
        // A point with one deal nearby, so the notification names the deal and its tap carries
        // that deal's id.
        startAt(-38.2609, 175.1036);

        firePollAlarm();

        Notification deals = notifications.getNotification(DEALS);
        assertEquals("Deal nearby", deals.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off the glowworm tour", deals.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(deals.contentIntent).getSavedIntent();
        assertEquals(DealActivity.class.getName(), tap.getStringExtra("from_notification_start_class"));
        assertEquals(2L, tap.getLongExtra("dealId", 0));
    }
}
