package nz.co.zenteto.app_component.map.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import m.c.b.a.a.l_2;

import nz.co.zenteto.GeoZoneApplication;

import org.mapsforge.map.reader.header.MapFileException;

/**
 * Tile provider for offline mapsforge map (vector) data
 */
public class MapsforgeTileProvider implements TileProvider {

    /**
     * Map data store
     */
    private m.c.b.c.c_2 mapDataStore;

    private m.c.b.d.e.c_2 layer;

    private m.c.b.e.a displayModel = new m.c.b.e.a();

    private m.c.b.g.j.r renderer = null;

    public MapsforgeTileProvider(Context context) {
        mapDataStore = new m.c.b.c.c_2(m.c.b.c.c_2.b.RETURN_ALL);
        MapFileScanner scanner = new MapFileScanner();
        // See how many maps
        MapFileScanner.MapFile[] mapFiles = scanner.getMaps(context, true);
        for (int i = 0; i < mapFiles.length; i++) {
            try {
                // Files that vanished since the scan or can't be read as map files are skipped, so
                // the provider still builds with whatever remains, possibly none.
                mapDataStore.j(new m.c.b.f.d_2(mapFiles[i].getFile()), false, false);
            } catch (FileNotFoundException e) {
                // Ignore
            } catch (MapFileException e) {
                // Ignore
            }
        }

        // Checked before the layer and renderer are built, since both take this shared instance.
        if (m.c.b.a.a.c_2.c == null) {
            throw new RuntimeException("Need to initialize the AndroidGraphicFactory.INSTANCE via AndroidGraphicFactory.createInstance(context);");
        }
        int tileSize = m.c.b.a.c.a.a(context, displayModel.e(), 1.2d, 1f);

        layer = new m.c.b.d.e.c_2(mapDataStore,
                m.c.b.a.a.c_2.c,
                new m.c.b.d.a.b(tileSize),
                new m.c.b.d.c.a(tileSize),
                true,
                true,
                null);

        m.c.b.a.b.a theme = null;
        try {
            // If the theme fails to load, the renderer is built with a null theme.
            theme = new m.c.b.a.b.a(GeoZoneApplication.getAppContext(), "renderthemes/", "rendertheme-default.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderer = new m.c.b.g.j.r(m.c.b.a.a.c_2.c, theme, displayModel);
        new Thread(renderer).start();
    }

    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {

        Bitmap transparent = Bitmap.createBitmap(displayModel.e(), displayModel.e(), Bitmap.Config.RGB_565);

        // Zoom is cast to byte, so values above 127 would wrap.
        m.c.a.b.h_2 tile = new m.c.a.b.h_2(x, y, (byte) zoom, displayModel.e());

        Bitmap mapsforge = transparent;
        try {
            m.c.b.d.e.g_2 job = new m.c.b.d.e.g_2(
                    tile,
                    mapDataStore,
                    renderer,
                    displayModel,
                    0.7f,
                    false,
                    false);
            l_2 rawTile = (l_2) layer.q(job);
            if (rawTile != null) {
                mapsforge = m.c.b.a.a.c_2.o(rawTile);

                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    mapsforge.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream);
                    return new Tile(mapsforge.getWidth(), mapsforge.getHeight(), stream.toByteArray());
                } catch (Exception ex) {
                    Log.v("MapsForgeTileProvider", ex.getMessage());
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
            // NO_TILE tells the map there is no tile here, rather than asking it to retry later.
            return TileProvider.NO_TILE;
        } catch (Exception e) {
            Log.d("MapsforgeTileProfider", "###################### Mapsforge tile generation failed", e);
            mapsforge.eraseColor(Color.YELLOW);
        }

        return TileProvider.NO_TILE;
    }
}
