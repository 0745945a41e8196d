package nz.co.zenteto.app_component.map;

import android.app.Application;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.util.AppSettings;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The map tab as a returning user with location permission sees it: launched from the launcher
 * into the main screen, with the POIs of the stand-in server brought in by the app's poll alarm.
 */
public class MapTab {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppHost host;
    public GoogleMap map;

    public MapTab(AppHost host) {
        this.host = host;
    }

    /** Puts the device at the given place, with location allowed, as a person's phone would be. */
    public MapTab at(double latitude, double longitude) {
        ReturningUser.deviceAt(latitude, longitude);
        return this;
    }

    /** Launches the app with terms and walkthrough done; returns once the map is ready. */
    public MapTab open() {
        ReturningUser.launchToMainScreen(host);
        SupportMapFragment mapView = (SupportMapFragment) fragment().getChildFragmentManager()
                .findFragmentById(ResourceIds.fMap);
        mapView.getMapAsync(ready -> map = ready);
        host.runUntil("the map", Onboarding.TIMEOUT, () -> map != null);
        return this;
    }

    public MapFragment fragment() {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                return (MapFragment) f;
            }
        }
        throw new AssertionError("no map tab on " + host.describe());
    }

    /** Taps the drawer's sync row (a manual poll) and waits for the poll to finish. */
    public MapTab poll() {
        long before = AppSettings.getLastPollTime(app);
        fragment().getView().findViewById(ResourceIds.syncLayout).performClick();
        host.runUntil("the poll", Onboarding.TIMEOUT, () -> AppSettings.getLastPollTime(app) > before);
        return this;
    }

    /**
     * The person goes to another tab and back, so the map tab builds its menu anew (with the
     * categories that a poll brought).
     */
    public MapTab reshow() {
        host.current().findViewById(ResourceIds.tab_explore).performClick();
        host.step();
        host.current().findViewById(ResourceIds.tab_map).performClick();
        host.step();
        return this;
    }

    /** An item of the map tab's toolbar menu. */
    public MenuItem menuItem(int id) {
        Toolbar toolbar = fragment().getView().findViewById(ResourceIds.tbToolbar);
        return toolbar.getMenu().findItem(id);
    }

    /** The person moves the map to the given place and zoom; returns once the markers are in. */
    public MapTab pan(double latitude, double longitude, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        settle();
        return this;
    }

    /** Runs the system until the map's POI loads are done and its markers have stopped changing. */
    public void settle() {
        View loading = fragment().getView().findViewById(ResourceIds.pbPoiLoading);
        String[] last = {null};
        int[] still = {0};
        // the markers fade in steps 75 ms apart: unchanged for about 200 ms means done
        host.runUntil("the markers", Onboarding.TIMEOUT, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            String now = map.getMarkers().stream().map(m -> m.getId() + ":" + m.getAlpha())
                    .collect(Collectors.joining(","));
            still[0] = now.equals(last[0]) && loading.getVisibility() != View.VISIBLE ? still[0] + 1 : 0;
            last[0] = now;
            return still[0] >= 8;
        });
    }

    /** Sorted titles of the POI markers on the map (badges share their POI's title). */
    public List<String> markerTitles() {
        return map.getMarkers().stream().map(Marker::getTitle).distinct().sorted().collect(Collectors.toList());
    }

    public Marker marker(String title) {
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst()
                .orElseThrow(() -> new AssertionError("no marker " + title));
    }
}
