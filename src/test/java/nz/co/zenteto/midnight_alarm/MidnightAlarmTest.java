/*
 * Launches the app and finds the repeating alarm it scheduled for UserEventAlarmReceiver. Checks
 * that the alarm fires daily at 23:59:59 with RTC_WAKEUP. Then fires it twice by hand: the poll is
 * skipped while the stored database version lags the resource value, and runs once they match. The
 * poll's effect is read back as the update id stored by StatusDao.
 */
package nz.co.zenteto.midnight_alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.AppSettings;

/** The daily alarm at the end of the day polls, whatever the app's state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class MidnightAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void alarmAtTheEndOfEachDayPollsUnlessTheDatabaseNeedsAnUpdate() throws Exception {
        AppHost host = new AppHost();
        ReturningUser.launchToMainScreen(host);

        ShadowAlarmManager.ScheduledAlarm midnight = null;
        // Keeps the last scheduled alarm whose PendingIntent targets UserEventAlarmReceiver; if
        // none matches, midnight stays null and the next assertion fails with a
        // NullPointerException.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (UserEventAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                midnight = alarm;
            }
        }
        // Today's date at 23:59:59 keeps the current milliseconds, hence the comparison in whole
        // seconds below: 23:59:59.437 and 23:59:59.000 both divide to the same second.
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        assertEquals(AlarmManager.RTC_WAKEUP, midnight.getType());
        assertEquals(endOfDay.getTimeInMillis() / 1000, midnight.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.getIntervalMs());

        int dbVersion = app.getResources().getInteger(IntegerIds.dbVersion);
        // Storing one below the resource value marks a database update as due.
        AppSettings.setDbVersion(app, dbVersion - 1);
        midnight.operation.send();
        // send() only queues the broadcast; step() lets the receiver run before the status is
        // read.
        host.step();
        // An update id of 0 shows that no poll wrote a status.
        assertEquals("no poll while a database update is due", 0, new StatusDao(app).getStatus().getUpdateId());

        AppSettings.setDbVersion(app, dbVersion);
        midnight.operation.send();
        host.step();
        // With the versions equal, the poll runs and stores the server's current update id.
        assertEquals(backend.server().updateId(), new StatusDao(app).getStatus().getUpdateId());
    }
}
