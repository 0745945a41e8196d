/*
 * Follows a suggestion from sync to place. The map tab is opened at Lake Tekapo and polled, then
 * the app goes to the background. A location update is delivered as a broadcast to
 * LocationUpdatesBroadcastReceiver, so the app sets its geofences. Reporting the same location to
 * the geofencing client fires the fence, which posts one notification and marks suggestion 1 as
 * shown. Tapping the notification brings up the suggestion dialog, whose neutral button starts the
 * place's profile.
 */
package nz.co.zenteto.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.app_component.map.MapTab;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.dao.SuggestionStateDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.location.LocationUpdatesBroadcastReceiver;

/** Job 11 (with 34/35): a synced suggestion near the person is notified; its dialog opens its place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class SuggestionDialogFragmentTest {

    /**
     * Lake Tekapo, the position used both for the device and for the location update.
     */
    private static final double LAT = -44.0047;
    private static final double LNG = 170.477;
    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void nearbySuggestionIsNotifiedAndItsDialogOpensThePlace() throws Exception {
        MapTab tab = new MapTab(new AppHost()).at(LAT, LNG);
        // the app was installed three days ago (the package manager reports 0 unless told)
        shadowOf(tab.app.getPackageManager()).getInternalMutablePackageInfo(tab.app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3 * 24 * 3600_000L;
        tab.open().poll();
        // The app is in the background before the location arrives, so the suggestion is expected
        // as a notification.
        tab.host.leaveApp();

        // the location service reports the person at Lake Tekapo, so the app sets its geofences
        Location here = new Location("fused");
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        // Builds the location broadcast for the receiver: this action plus a LocationResult
        // holding the single fix.
        Intent update = new Intent(tab.app, LocationUpdatesBroadcastReceiver.class)
                .setAction("locationupdatespendingintent.action.PROCESS_UPDATES")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(here)));
        tab.app.sendBroadcast(update);
        // Lets the receiver handle the fix before the location is reported to the geofencing
        // client.
        tab.host.step();
        // Reports the position inside the fence, which triggers its transition.
        GeofencingClient.reportLocation(tab.app, here);
        tab.host.step();

        // the app is in the background, so the suggestion comes as a notification; tapping it
        // opens the main screen with the suggestion's dialog
        NotificationManager notifications = tab.app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Besides the notification, suggestion 1 is stored as shown.
        assertTrue(new SuggestionStateDao(tab.app).getStateById(1).isShown());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notification.contentIntent.send();
        // Waits until the latest dialog is showing with the suggestion's text, since the main
        // screen opens after the intent is sent.
        tab.host.runUntil("the suggestion dialog", 10_000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && tab.host.describe().contains("Only certified self-contained vehicles may stay here."));
        assertTrue(tab.host.describe().contains("Camp responsibly"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the button click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent place = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), place.getComponent().getClassName());
        // 101 is the suggestion's place, opened with origin "suggestion".
        assertEquals(101L, place.getLongExtra("poiId", 0));
        assertEquals("suggestion", place.getStringExtra("origin"));
    }
}
