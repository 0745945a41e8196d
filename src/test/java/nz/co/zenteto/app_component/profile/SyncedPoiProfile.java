package nz.co.zenteto.app_component.profile;

import android.app.Activity;
import android.content.Context;

import java.nio.file.Paths;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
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
            ReturningUser.launchToMainScreen(host);
            ReturningUser.syncPois(host);
        } catch (Exception | AssertionError e) {
            close();
            throw e;
        }
    }

    /** The system fires the app's daily alarm, whose poll runs at any hour. */
    public void fireDailyPollAlarm() throws Exception {
        ReturningUser.fireAlarm(host, UserEventAlarmReceiver.class);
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
