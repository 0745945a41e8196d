package nz.co.zenteto.midnight_alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import nz.co.bralazo.MainActivity;
import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.AppSettings;
import stubserver.BackendServer;

/** The daily alarm at the end of the day polls, whatever the app's state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class MidnightAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void stopBackend() {
        System.clearProperty(ApiUrls.BACKEND_PROPERTY);
        server.stop();
    }

    @Test
    public void alarmAtTheEndOfEachDayPollsUnlessTheDatabaseNeedsAnUpdate() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        AppHost host = new AppHost();
        AppSettings.setTermsVersion(app, AppSettings.getTermsVersionNumber(app));
        AppSettings.setWalkthroughVersionSeen(app, AppSettings.getWalkthroughVersion(app));
        host.launch(MainActivity.class);
        host.runUntil("the main screen", Onboarding.TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);

        ShadowAlarmManager.ScheduledAlarm midnight = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (UserEventAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                midnight = alarm;
            }
        }
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        assertEquals(AlarmManager.RTC_WAKEUP, midnight.getType());
        assertEquals(endOfDay.getTimeInMillis() / 1000, midnight.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.getIntervalMs());

        int dbVersion = app.getResources().getInteger(IntegerIds.dbVersion);
        AppSettings.setDbVersion(app, dbVersion - 1);
        midnight.operation.send();
        host.step();
        assertEquals("no poll while a database update is due", 0, new StatusDao(app).getStatus().getUpdateId());

        AppSettings.setDbVersion(app, dbVersion);
        midnight.operation.send();
        host.step();
        assertEquals(server.updateId(), new StatusDao(app).getStatus().getUpdateId());
    }
}
