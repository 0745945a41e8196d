package nz.co.zenteto.app_component.map.offline.tiles;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.util.AppSettings;

/**
 * Custom tile provider for reading offline maps
 */
public class OfflineTileProvider implements TileProvider {

    private Context context;

    public OfflineTileProvider(Context context) {
        this.context = context;
    }

    /**
     * @param context the app context
     * @return the path of the map directory
     * @throws PackageManager.NameNotFoundException
     */
    public static String getMapDirectory(Context context) throws PackageManager.NameNotFoundException {
        // Tiles live under the app's private data directory, laid out as map/<z>/<x>/<y>.png.
        String path = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir + "/map";
        File dir = new File(path);
        // The directory is created on first use, so callers can write tiles into the returned path
        // straight away.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Get the path of a file for the given tile coordinates
     *
     * @param x X tile coordinate
     * @param y Y tile coordinate
     * @param z Tile zoom
     * @return The file path
     */
    private String getTilePath(int x, int y, int z) {
        String mapDir = null;

        try {
            mapDir = getMapDirectory(GeoZoneApplication.getAppContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Example: x=3, y=5, z=7 gives "<dataDir>/map/7/3/5.png".
        return mapDir + "/" + z + "/" + x + "/" + y + ".png";
    }

    /**
     * Read a tile
     *
     * @param x X tile coordinate
     * @param y Y tile coordinate
     * @param z Tile zoom
     * @return The tileset as a byte array or null, if the data can't be read
     */
    private byte[] readTile(int x, int y, int z) {
        InputStream in = null;
        ByteArrayOutputStream buffer = null;

        try {
            try {
                in = new FileInputStream(getTilePath(x, y, z));
                buffer = new ByteArrayOutputStream();

                // Reads in 16 KB chunks. The whole tile still ends up in memory before it is
                // returned.
                int bufferSize = 16 * 1024;
                byte[] data = new byte[bufferSize];
                int count;

                while ((count = in.read(data, 0, bufferSize)) != -1) {
                    buffer.write(data, 0, count);
                }
                buffer.flush();

                return buffer.toByteArray();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // Tile will be not available, if it was incomplete
                return null;
            } catch (IOException ex) {
                if (!(ex instanceof FileNotFoundException)) {
                    // A missing file only means that the tile is not stored offline
                }
                return null;
            }
        } finally {
            // Close errors are ignored so they cannot replace the return value already chosen
            // above.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tile getTile(int x, int y, int z) {
        // Get the minimum available zoom level
        int minZoom = AppSettings.getMapCoverageZoom(context);

        // Try and load a tile at the given zoom and from this point, iterate
        // down should the tile be missing (unless we've hit the minZoom).
        int currZoom = z;
        // i counts how many zoom levels the search has stepped down from z.
        int i = 0;

        byte[] data = null;

        int tileX = x;
        int tileY = y;
        while (true) {
            data = readTile(tileX, tileY, currZoom - i);
            if (data != null) {
                break;
            } else {
                i++;
                // The search stops before going below the coverage zoom. Example: z=12 with
                // minZoom=10 tries 12, 11 and 10, then returns NO_TILE.
                if (minZoom > (currZoom - i)) {
                    return TileProvider.NO_TILE;
                }
                // Halving x and y gives the parent tile one zoom level lower. Example: (13, 6) at
                // z=12 becomes (6, 3) at z=11.
                tileX = tileX >> 1;
                tileY = tileY >> 1;
            }
        }

        // Adjust the tiles to fit required zoom level
        if (i > 0) {
            // A parent found i levels down covers 2^i by 2^i requested tiles, and this cuts out
            // the part for (x, y). Example: i=2 on a 256 px tile gives size 64 and mask 3, so
            // x=13, y=6 crops from (64, 128).
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            // The tile pixel size
            int size = bitmap.getWidth() >> i;

            // Tile positions at this level
            int xx = (1 << i) - 1;

            // Crop into quadrants
            Bitmap cropped = Bitmap.createBitmap(bitmap, (x & xx) * size, (y & xx) * size, size, size);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the crop as PNG. The quality value has no effect because PNG is lossless.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);

            data = stream.toByteArray();
        }

        // The tile is always declared as 256x256, including cropped ones.
        return new Tile(256, 256, data);
    }
}
