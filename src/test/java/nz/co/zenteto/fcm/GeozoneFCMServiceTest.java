/*
 * Delivers Firebase Cloud Messaging intents straight to GeozoneFCMService and checks three
 * effects. A POI push posts a notification whose tap opens ProfileActivity for that place. An
 * empty push runs a sync that also applies server deletions. A new token is sent to the server for
 * the existing user. Each test starts a returning user on the main screen against the rule's
 * backend and then waits with host.runUntil on the notification, the update id or the address
 * stored on the server.
 */
package nz.co.zenteto.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.AppSettings;
import stubserver.BackendServer;

/** Pushes from Firebase Cloud Messaging: notifications, silent syncs and new tokens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class GeozoneFCMServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private BackendServer server;
    private AppHost host;

    @Before
    public void startApp() {
        // The rule's server is kept so tests can compare update ids, delete records and read
        // session keys.
        server = backend.server();
        host = new AppHost();
        ReturningUser.launchToMainScreen(host);
    }

    /** Firebase hands the push to the app's messaging service. */
    private void push(Intent message) {
        // The intent is restricted to the app's package before the service is built with it;
        // startCommand then calls onStartCommand with flags 0 and start id 1.
        message.setPackage(app.getPackageName());
        Robolectric.buildService(GeozoneFCMService.class, message).create().startCommand(0, 1);
    }

    private long updateId() {
        return new StatusDao(app).getStatus().getUpdateId();
    }

    @Test
    public void poiPushPostsANotificationThatOpensThePlace() {
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("type", "POI").putExtra("poi_id", "101").putExtra("alert", "Clear skies at Tekapo tonight"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        host.runUntil("the notification", Onboarding.TIMEOUT,
                () -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The title is fixed text, while the alert extra becomes the notification body.
        assertEquals("Check this out", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Clear skies at Tekapo tonight", posted.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent carries the start class and poiId 101 as a long, although the push sent
        // poi_id as the string "101".
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), tap.getStringExtra("from_notification_start_class"));
        assertEquals(101L, tap.getLongExtra("poiId", 0));
    }

    @Test
    public void silentPushSyncsTheServersChangesIncludingDeletions() {
        // An intent with no extras is handled as a silent sync, and the test waits until the local
        // update id reaches the server's.
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGE));
        host.runUntil("the pushed sync", Onboarding.TIMEOUT, () -> updateId() == server.updateId());
        assertNotNull(new PoiDao2(app).getPoi(105));

        // After place 105 is deleted on the server, the second pushed sync must remove the local
        // row.
        server.deleteRecord("poi", 105);
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGE));
        host.runUntil("the second pushed sync", Onboarding.TIMEOUT, () -> updateId() == server.updateId());
        assertNull(new PoiDao2(app).getPoi(105));
    }

    /** The push address the stand-in server holds for the user. */
    private String serverPushAddress(long userId) {
        try {
            // Reads the server's private state by reflection: the state field, then its users map
            // keyed by user id, then that user's notificationAddress. A missing field becomes an
            // AssertionError.
            Field state = BackendServer.class.getDeclaredField("state");
            state.setAccessible(true);
            Object st = state.get(server);
            Field users = st.getClass().getDeclaredField("users");
            users.setAccessible(true);
            Object user = ((Map<?, ?>) users.get(st)).get(userId);
            Field address = user.getClass().getDeclaredField("notificationAddress");
            address.setAccessible(true);
            return (String) address.get(user);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newTokenRegistersItForTheSameUser() {
        // AppSettings.getTimestamp is the user id the server keys users by.
        long userId = AppSettings.getTimestamp(app);

        push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2"));
        // String.valueOf turns a null address into "null", so the wait keeps polling until the
        // stored address starts with the new token followed by "@".
        host.runUntil("the registration", Onboarding.TIMEOUT,
                () -> String.valueOf(serverPushAddress(userId)).startsWith("token-2@"));

        // Registering the token keeps the same user id and session key instead of creating a new
        // user.
        assertEquals(userId, AppSettings.getTimestamp(app));
        assertEquals(server.sessionKey(userId), AppSettings.getUserSessionKey(app));
    }
}
