/*
 * Checks that leaving and returning to the app switches both the poll alarm interval and the GPS
 * minimum update distance between background and foreground values. Two helpers read what the app
 * registered with the shadowed AlarmManager and LocationManager. The test compares those values
 * after each host.leaveApp and host.returnToApp, where AppStateObserver reports state 1 in the
 * foreground and 0 in the background.
 */
package nz.co.zenteto.app_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.location.LocationManager;
import android.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import nz.co.zenteto.data_and_sync.sync.PollWakefulReceiver;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.StandInBackend;

/** The app in the foreground polls and tracks location more often than in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class AppStateObserverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();

    /**
     * Finds the scheduled alarm whose PendingIntent targets PollWakefulReceiver and returns its
     * repeat interval. It fails if there is no such alarm, so the app must have set one before
     * this is called.
     */
    private long pollAlarmInterval() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (PollWakefulReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm.getIntervalMs();
            }
        }
        throw new AssertionError("no poll alarm set");
    }

    /** The smallest moves, in metres, for which the GPS reports to the app. */
    private List<Float> locationUpdateDistances() {
        List<Float> distances = new ArrayList<>();
        // Collects the minimum distance of every GPS request still registered, so a request that
        // was replaced but not removed would show up beside the new one; the assertFalse checks
        // rely on this.
        for (LocationRequest request : shadowOf(app.getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.GPS_PROVIDER)) {
            distances.add(request.getMinUpdateDistanceMeters());
        }
        return distances;
    }

    @Test
    public void afterOnboardingTheBackgroundPollsEveryHalfHourAndTheForegroundEveryFiveMinutes() {
        AppHost host = new AppHost();
        Onboarding.launchToTerms(host);
        Onboarding.acceptTerms(host);
        Onboarding.finishWalkthrough(host);
        assertEquals(1, AppStateObserver.getAppState(app));

        // Taken before leaving, so the active time read afterwards must be at least this value.
        long left = System.currentTimeMillis();
        host.leaveApp();
        assertEquals(0, AppStateObserver.getAppState(app));
        assertTrue(AppStateObserver.getActiveTime(app) >= left);
        // In the background, the poll alarm repeats every POLL_INTERVAL and GPS reports only moves
        // of 200 metres.
        assertEquals(SyncService.POLL_INTERVAL, pollAlarmInterval());
        assertTrue(locationUpdateDistances().contains(200f));
        assertFalse(locationUpdateDistances().contains(50f));

        host.returnToApp();
        assertEquals(1, AppStateObserver.getAppState(app));
        // In the foreground, the alarm drops to MIN_POLL_GAP and the distance to 50 metres;
        // leaving again brings back the background interval.
        assertEquals(SyncService.MIN_POLL_GAP, pollAlarmInterval());
        assertTrue(locationUpdateDistances().contains(50f));
        assertFalse(locationUpdateDistances().contains(200f));

        host.leaveApp();
        assertEquals(SyncService.POLL_INTERVAL, pollAlarmInterval());
    }
}
