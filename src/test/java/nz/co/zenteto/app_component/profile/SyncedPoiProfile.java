package nz.co.zenteto.app_component.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.nio.file.Paths;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import nz.co.bralazo.MainActivity;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.intent.PoiActivityIntent;
import nz.co.zenteto.util.intent.PoiOrigin;
import stubserver.BackendServer;

/**
 * For the profile tests: a returning user on the main screen whose POIs came from the stand-in
 * backend by the app's poll (its daily alarm fires), then a POI profile opened as the lists open it.
 */
public class SyncedPoiProfile implements AutoCloseable {

    public final Context context = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final AppHost host;

    public SyncedPoiProfile() throws Exception {
        this(server -> { });
    }

    /** backendData changes the stand-in's records before the app's first poll. */
    public SyncedPoiProfile(Consumer<BackendServer> backendData) throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        host = new AppHost();
        try {
            backendData.accept(server);
            AppSettings.setTermsVersion(context, AppSettings.getTermsVersionNumber(context));
            AppSettings.setWalkthroughVersionSeen(context, AppSettings.getWalkthroughVersion(context));
            host.launch(MainActivity.class);
            host.runUntil("the main screen", Onboarding.TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);
            fireDailyPollAlarm();
            host.runUntil("the synced POIs", Onboarding.TIMEOUT, () -> new PoiDao2(context).getPoi(101) != null);
        } catch (Exception | AssertionError e) {
            close();
            throw e;
        }
    }

    /**
     * The system fires the app's daily alarm, whose poll runs at any hour. (The 30-minute poll
     * alarm depends on the hour and is cancelled again by the location service until the app has
     * once gone to the background.)
     */
    public void fireDailyPollAlarm() throws PendingIntent.CanceledException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(UserEventAlarmReceiver.class.getName())) {
                alarm.operation.send();
                host.step();
                return;
            }
        }
        throw new AssertionError("no daily alarm scheduled");
    }

    /** Opens the POI's profile as the favourites/recommendation lists do. */
    public ProfileActivity open(long poiId) {
        Activity from = host.current();
        from.startActivity(new PoiActivityIntent(from, poiId, PoiOrigin.LIST));
        host.runUntil("the profile", Onboarding.TIMEOUT, () -> host.current() != from && host.current() instanceof ProfileActivity);
        return (ProfileActivity) host.current();
    }

    @Override
    public void close() {
        System.clearProperty(ApiUrls.BACKEND_PROPERTY);
        server.stop();
    }
}
