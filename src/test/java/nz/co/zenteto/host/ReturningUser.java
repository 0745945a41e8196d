package nz.co.zenteto.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import nz.co.bralazo.MainActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.PrefsStore;

/** A person who has used the app before: the steps that bring them back to the main screen. */
public final class ReturningUser {

    private ReturningUser() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The person has allowed location access. */
    public static void allowLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Location allowed, and the GPS and network providers both place the device here. */
    public static void deviceAt(double latitude, double longitude) {
        allowLocation();
        LocationManager manager = app().getSystemService(LocationManager.class);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Who last left the app an hour ago, as AppStateObserver recorded it then. */
    public static void leftTheAppAnHourAgo() {
        PrefsStore.putLong(app(), "APP_ACTIVE_TIME", System.currentTimeMillis() - 3_600_000);
    }

    /** With terms and walkthrough done earlier, launches the app and runs until the main screen. */
    public static BottomNavigationActivity launchToMainScreen(AppHost host) {
        Application app = app();
        AppSettings.setTermsVersion(app, AppSettings.getTermsVersionNumber(app));
        AppSettings.setWalkthroughVersionSeen(app, AppSettings.getWalkthroughVersion(app));
        host.launch(MainActivity.class);
        host.runUntil("the main screen", Onboarding.TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);
        return (BottomNavigationActivity) host.current();
    }

    /** The alarm the app has set for the receiver. */
    public static PendingIntent alarm(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && receiver.getName().equals(intent.getComponent().getClassName())) {
                return alarm.operation;
            }
        }
        throw new AssertionError("no alarm set for " + receiver.getSimpleName());
    }

    /** The system fires the app's alarm for the receiver; the host runs the work it queues. */
    public static void fireAlarm(AppHost host, Class<?> receiver) {
        try {
            alarm(receiver).send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.step();
    }

    /**
     * The app's daily alarm goes off (its poll runs at any hour; the 30-minute poll alarm depends
     * on the hour), and its poll brings the stand-in server's POIs.
     */
    public static void syncPois(AppHost host) {
        fireAlarm(host, UserEventAlarmReceiver.class);
        host.runUntil("the synced POIs", Onboarding.TIMEOUT, () -> new PoiDao2(app()).getPoi(101) != null);
    }
}
