/*
 * Runs the offline map settings screen against the backend's catalogue, with the device storage
 * set up by device(). The first test downloads the North Island map and runs FileDownloaderService
 * by hand from the intent the activity started. It then checks the installed file and the removed
 * archive, moves the map to the SD volume and deletes it, confirming each step through the latest
 * dialog. The second test downloads the same map, asks MapProviderFactory for a tile provider,
 * checks that a zoom-12 tile is PNG data, and reads the provider's map data store to check the
 * tile's POI. row() tells installed rows from downloadable ones by the visibility of their
 * checkbox.
 */
package nz.co.zenteto.app_component.map.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.util.Arrays;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.filedownloader.FileDownloaderService;

import org.mapsforge.core.model.Tag;
import org.mapsforge.map.datastore.MapDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Job 29: offline maps from the CDN catalogue are downloaded, unpacked, moved and deleted; Job 7 draws them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapSettingsActivityTest {

    @Rule public final StandInBackend backend = new StandInBackend();
    /**
     * Both tests read files, storage shadows and started services from this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapIsDownloadedUnpackedMovedToSdCardAndDeleted() {
        // device() runs before launch so the activity sees the free space and volume states when
        // it starts.
        File sdCard = device();
        AppHost host = new AppHost();
        OfflineMapSettingsActivity activity = host.launch(OfflineMapSettingsActivity.class);
        ListView list = activity.findViewById(ResourceIds.lvTileSources);
        // The catalogue arrives asynchronously, so the test polls for up to 10,000 ms; child 1
        // holds the message for the empty installed section.
        host.runUntil("the catalogue", 10_000, () -> row(list, "North Island", false) != null);
        assertEquals("No maps downloaded", text(list.getChildAt(1), ResourceIds.tvText));

        row(list, "North Island", false).performClick();
        Button download = activity.findViewById(ResourceIds.btDownload);
        assertTrue(download.isEnabled());
        // The label counts the selected maps, 1 here, followed by further text after the dash, so
        // only the prefix is checked; the message argument shows the real label on failure.
        assertTrue(download.getText().toString(), download.getText().toString().startsWith("Download 1 - "));
        download.performClick();
        confirm(host);

        // The activity only asks for the service to start, so the test builds it from that intent
        // and calls startCommand with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloaderService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FileDownloaderService.class, service).create().startCommand(0, 1);
        host.runUntil("the installed map", 10_000, () -> row(list, "North Island", true) != null);
        // The download is unpacked into the map folder of the app's files dir, and the .tar.gz
        // archive is deleted afterwards.
        File mapDir = new File(app.getFilesDir(), "map");
        assertTrue(new File(mapDir, "nz-north-island.map").isFile());
        assertFalse("archive removed", new File(mapDir, "nz-north-island.tar.gz").exists());
        // The button goes back to plain Download once no map is selected.
        assertEquals("Download", download.getText().toString());

        // Move it to the SD card (the second storage volume).
        row(list, "North Island", true).findViewById(ResourceIds.ivMove).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser lists the storage volumes, and position 1 picks the second one; the view
        // argument is null because only the position and id are passed on.
        choose.getListView().performItemClick(null, 1, 1);
        confirm(host);
        // The move finishes asynchronously, so the test waits for the file on the SD volume.
        host.runUntil("the moved map", 10_000, () -> new File(sdCard, "map/nz-north-island.map").isFile());
        assertFalse(new File(mapDir, "nz-north-island.map").exists());
        // The list is rebuilt after the move, so the installed row is looked up again.
        host.runUntil("the rescanned list", 10_000, () -> row(list, "North Island", true) != null);

        // On an installed row, ivCheck starts the deletion, which the dialog then confirms.
        row(list, "North Island", true).findViewById(ResourceIds.ivCheck).performClick();
        confirm(host);
        host.runUntil("the deleted map", 10_000, () -> row(list, "North Island", true) == null
                && "No maps downloaded".equals(text(list.getChildAt(1), ResourceIds.tvText)));
        // The database entry for the file is removed along with the file.
        assertNull(new OfflineMapDao(app).findByFileName("nz-north-island.map"));
    }

    @Test
    public void downloadedMapRendersTilesOfItsRegion() {
        device();
        AppHost host = new AppHost();
        OfflineMapSettingsActivity activity = host.launch(OfflineMapSettingsActivity.class);
        ListView list = activity.findViewById(ResourceIds.lvTileSources);
        host.runUntil("the catalogue", 10_000, () -> row(list, "North Island", false) != null);
        row(list, "North Island", false).performClick();
        activity.findViewById(ResourceIds.btDownload).performClick();
        confirm(host);
        Robolectric.buildService(FileDownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        host.runUntil("the installed map", 10_000, () -> row(list, "North Island", true) != null);

        // The offline map type's tiles (Job 7): the zoom-12 tile holding Rotorua Lakeside Holiday Park is a PNG
        // drawn from the downloaded map, which the provider opened and which holds that place of the region.
        // (Robolectric's legacy graphics leave the pixels blank, so the map data the provider draws from is checked.)
        TileProvider provider = MapProviderFactory.createTileProvider(app);
        // The same x 4053, y 2518 and zoom 12 are used for the mapsforge tile below, so both refer
        // to the same square.
        Tile tile = provider.getTile(4053, 2518, 12);
        assertNotSame(TileProvider.NO_TILE, tile);
        // The 256-pixel width matches the tile size 256 given to the mapsforge tile.
        assertEquals(256, tile.width);
        // The first four bytes must be the PNG signature, 0x89 followed by "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(tile.data, 4));
        // The provider's private mapDataStore field is read by reflection, so the test depends on
        // that field name.
        MapDataStore maps = ReflectionHelpers.getField(provider, "mapDataStore");
        org.mapsforge.core.model.Tile rotorua = new org.mapsforge.core.model.Tile(4053, 2518, (byte) 12, 256);
        assertTrue(maps.supportsTile(rotorua));
        // The tags of the tile's first POI are compared in order.
        assertEquals(Arrays.asList(new Tag("place", "village"), new Tag("name", "Rotorua Lakeside Holiday Park")),
                maps.readMapData(rotorua).pointOfInterests.get(0).tags);
    }

    /** The device: room on its flash memory, and its shared storage is a removable SD card (returned). */
    private File device() {
        // The files dir reports 100,000 blocks in total, free and available, so the activity sees
        // room for the download.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        // As on a device, app-private storage is no shared volume: its state is "unknown".
        ShadowEnvironment.setExternalStorageState(app.getFilesDir(), Environment.MEDIA_UNKNOWN);
        File sdCard = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(sdCard, Environment.MEDIA_MOUNTED);
        // The removable flag makes the first external volume count as an SD card, the target of
        // the move.
        ShadowEnvironment.setExternalStorageRemovable(sdCard, true);
        return sdCard;
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an appcompat AlertDialog,
     * then steps the host so the work the click starts can run.
     */
    private static void confirm(AppHost host) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
    }

    /** The row of that map in the installed section (no checkbox) or the downloadable one. */
    private static View row(ListView list, String name, boolean installed) {
        // A measure spec of 0 is UNSPECIFIED; measuring and laying out again on each call keeps
        // the rows in step with the adapter's current data.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View checkBox = row.findViewById(ResourceIds.cbDownload);
            // An installed row has its checkbox GONE and a downloadable row has it VISIBLE, so a
            // row matches only if both the name and that visibility match.
            if (name.equals(text(row, ResourceIds.tvName)) && checkBox.getVisibility() == (installed ? View.GONE : View.VISIBLE)) {
                return row;
            }
        }
        // Returns null instead of throwing so runUntil conditions can poll until the row appears
        // or disappears.
        return null;
    }

    private static String text(View row, int id) {
        // Returns null for a null row or a missing view; callers compare with "No maps
        // downloaded".equals, which handles that null.
        TextView view = row == null ? null : row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
