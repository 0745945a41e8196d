package nz.co.zenteto.app_component.userinputs.addcontent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import stubserver.BackendServer;

/**
 * For the contribution tests: a returning user on the main screen whose POIs came from the
 * stand-in backend by the app's poll; contributions go back to it by the next poll.
 */
public class ContributingUser implements AutoCloseable {

    public final Context context = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final AppHost host;
    /** The main screen, under whatever the app has opened over it. */
    public final BottomNavigationActivity main;

    public ContributingUser() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        host = new AppHost();
        main = ReturningUser.launchToMainScreen(host);
        ReturningUser.syncPois(host);
    }

    /** The system fires the app's daily alarm, whose poll sends the outbox and fetches the changes. */
    public void fireDailyPollAlarm() throws Exception {
        ReturningUser.fireAlarm(host, UserEventAlarmReceiver.class);
    }

    /** Polls and returns what the backend received of the kind (see BackendServer.submissions). */
    public List<Map<String, Object>> pollAndReceive(String kind) throws Exception {
        fireDailyPollAlarm();
        host.runUntil("a " + kind + " at the backend", Onboarding.TIMEOUT, () -> !server.submissions(kind).isEmpty());
        return server.submissions(kind);
    }

    /** Taps a button of the Add tab and waits for the add-content flow. */
    public AddContentFlowActivity startFromAddTab(int buttonId) {
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = main.findViewById(ResourceIds.bottom_navigation);
        if (tabs.getSelectedItemId() != ResourceIds.tab_add) {
            main.findViewById(ResourceIds.tab_add).performClick();
            host.step();
        }
        main.findViewById(buttonId).performClick();
        host.step();
        host.runUntil("the add-content flow", Onboarding.TIMEOUT, () -> host.current() instanceof AddContentFlowActivity);
        return (AddContentFlowActivity) host.current();
    }

    /** The person has allowed location access and the device knows where it is (the fused provider reads the GPS fix). */
    public void deviceIsAt(double latitude, double longitude) {
        ReturningUser.allowLocation();
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
    }

    public void type(int editTextId, String text) {
        ((EditText) host.current().findViewById(editTextId)).setText(text);
        host.step();
    }

    /** A person's tap on a row: rows the adapter disables don't react. */
    public void tapRow(int listId, int position) {
        android.widget.ListView list = host.current().findViewById(listId);
        if (!list.getAdapter().isEnabled(position)) throw new AssertionError("row " + position + " is disabled");
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.step();
    }

    public boolean isShown(int viewId) {
        View view = host.current().findViewById(viewId);
        return view != null && view.isShown();
    }

    @Override
    public void close() {
        System.clearProperty(ApiUrls.BACKEND_PROPERTY);
        server.stop();
    }
}
