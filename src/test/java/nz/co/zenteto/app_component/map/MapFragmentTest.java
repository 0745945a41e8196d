/*
 * Checks the map tab's markers and map types through MapTab. The first test adds a POI record to
 * the server before launching and polls so that record is synced. It then pans the camera and
 * compares the sorted marker titles for each region, waits for the promotion text in an info
 * window, and checks that clicking an info window starts the profile for that POI. The second test
 * sets the shadow external storage states before launching. It then clicks items of the map-type
 * sheet, found by their tag, and checks the GoogleMap type, the stored AppSettings value and the
 * dialog shown when no offline map exists.
 */
package nz.co.zenteto.app_component.map;

import android.os.Environment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.map.maptype.MapTypeOption;
import nz.co.zenteto.app_component.map.offline.OfflineMapSettingsActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.AppSettings;

/** Job 7: the map tab shows the synced POIs of the visible region, and its map types. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class MapFragmentTest {

    /**
     * JUnit runs this rule around each test; putRecord below writes into the server it provides.
     */
    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void syncedPoisOfTheVisibleRegionShowAsMarkersAndTheirInfoWindowOpensTheProfile() {
        // the Rotorua holiday park gets a photo, which its info window waits for
        backend.server().putRecord("poi", Map.of("_id", 102L, "name", "Rotorua Lakeside Holiday Park", "poi_icon_id", 51L,
                "category_major", 51L, "latitude", -38.1368, "longitude", 176.2497, "country_id", 1L, "priority", 8L,
                "image", backend.server().baseUrl() + "/img/lakeside/WxH.png"));
        // The record is put before open().poll() so the manual poll brings it into the app; after
        // the chain the map is ready and the poll is finished.
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open().poll();

        // the person pans to the central North Island
        tab.pan(-38.3, 175.8, 7);
        // markerTitles() is distinct and sorted, so the expected list is alphabetical whatever
        // order the markers were added in.
        assertEquals(Arrays.asList("Rotorua Lakeside Holiday Park", "Taupo Dump Station", "Waitomo Glowworm Tours"),
                tab.markerTitles());
        // the info window of a place with a deal names the deal
        tab.map.performMarkerClick(tab.marker("Rotorua Lakeside Holiday Park"));
        // The promotion view may not exist or may still hold other text at first, so the condition
        // checks for null and is polled until Onboarding.TIMEOUT instead of asserted once.
        tab.host.runUntil("the deal in the info window", Onboarding.TIMEOUT, () -> {
            TextView promotion = tab.fragment().getView().findViewById(ResourceIds.tvPromotion);
            return promotion != null && promotion.getText().toString().startsWith("Two nights for the price of one");
        });

        // zooming out to the South Island replaces them with the POIs there
        tab.pan(-44.0, 170.0, 6);
        // Only membership is checked for the new region; the absence of the Rotorua title shows
        // that the old region's markers were removed.
        assertTrue(tab.markerTitles().contains("Lake Tekapo Lakefront Camp"));
        assertFalse(tab.markerTitles().contains("Rotorua Lakeside Holiday Park"));

        Marker tekapo = tab.marker("Lake Tekapo Lakefront Camp");
        tab.map.performMarkerClick(tekapo);
        // The info window shows after the click is handled, so the host is stepped before
        // isInfoWindowShown.
        tab.host.step();
        assertTrue(tab.map.isInfoWindowShown(tekapo));
        tab.map.performInfoWindowClick();
        Intent profile = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile receives the Tekapo POI's id as poiId (0 if missing), and origin records the
        // map as the caller.
        assertEquals(101L, profile.getLongExtra("poiId", 0));
        assertEquals("map", profile.getStringExtra("origin"));
    }

    @Test
    public void mapTypeSheetSwitchesToSatelliteAndOfflineWithoutAMapOffersTheDownload() {
        // As on a device: the app's private files are on no shared volume and the shared storage is
        // mounted (Robolectric says null for both).
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getFilesDir(), Environment.MEDIA_UNKNOWN);
        ShadowEnvironment.setExternalStorageState(
                RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open();
        // A fresh launch starts on MAP_TYPE_NORMAL, so the later checks show that the change comes
        // from the sheet.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, tab.map.getMapType());

        mapTypeItem(tab, MapTypeOption.MapType.SATELLITE).performClick();
        tab.host.step();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, tab.map.getMapType());
        // The choice is saved in AppSettings as well as applied to the map.
        assertEquals(MapTypeOption.MapType.SATELLITE, AppSettings.getMapType(tab.app));

        // no offline map is installed: the app asks whether to get one and falls back to normal
        mapTypeItem(tab, MapTypeOption.MapType.OFFLINE).performClick();
        tab.host.step();
        // The latest shown dialog is cast to the appcompat AlertDialog, so the app must build it
        // with that class.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The click's follow-up work is posted to the main looper, and idling it runs that work
        // before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(OfflineMapSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // After the declined offline choice, the normal type is both shown and saved, and no tile
        // overlay was added.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, tab.map.getMapType());
        assertEquals(MapTypeOption.MapType.NORMAL, AppSettings.getMapType(tab.app));
        assertTrue(tab.map.getTileOverlays().isEmpty());
    }

    /**
     * Finds the sheet child whose view tag equals the enum's toString(); equals only matches a
     * String tag with the same text. If no child matches, the test fails naming the type.
     */
    private static View mapTypeItem(MapTab tab, MapTypeOption.MapType type) {
        ViewGroup sheet = tab.fragment().getView().findViewById(ResourceIds.lFabSheetContent);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (type.toString().equals(sheet.getChildAt(i).getTag())) {
                return sheet.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type + " in the map type sheet");
    }
}
