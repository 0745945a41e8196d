/*
 * Renders offline mapsforge vector tiles for a Google Maps tile overlay. The constructor rescans
 * for .map files and merges each readable one into one MultiMapDataStore. It makes sure the shared
 * AndroidGraphicFactory exists, builds a DatabaseRenderer with an in-memory tile cache and label
 * store, and starts loading the asset render theme on its own thread. getTile renders each
 * requested x/y/zoom through that renderer and returns it PNG-encoded, or NO_TILE when nothing
 * could be drawn.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidTileBitmap;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.labels.TileBasedLabelStore;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;

import nz.co.zenteto.GeoZoneApplication;

import org.mapsforge.map.reader.header.MapFileException;

/**
 * Tile provider for offline mapsforge map (vector) data
 */
public class MapsforgeTileProvider implements TileProvider {

    /**
     * Map data store
     */
    private MultiMapDataStore mapDataStore;

    private DatabaseRenderer layer;

    private DisplayModel displayModel = new DisplayModel();

    private RenderThemeFuture renderer = null;

    public MapsforgeTileProvider(Context context) {
        // RETURN_ALL makes the store return data from every added map file, so tiles covered by
        // several files draw data from all of them.
        mapDataStore = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
        MapFileScanner scanner = new MapFileScanner();
        // See how many maps
        MapFileScanner.MapFile[] mapFiles = scanner.getMaps(context, true);
        for (int i = 0; i < mapFiles.length; i++) {
            // A file that has vanished since the scan, or that mapsforge cannot open as a map
            // file, is skipped so that the remaining files still load.
            try {
                mapDataStore.addMapDataStore(new MapFile(mapFiles[i].getFile()), false, false);
            } catch (FileNotFoundException e) {
                // Ignore
            } catch (MapFileException e) {
                // Ignore
            }
        }

        // The factory is a process-wide singleton created only once. The second check stops
        // construction if creation failed, since the renderer and theme below both need INSTANCE.
        if (AndroidGraphicFactory.INSTANCE == null) {
            AndroidGraphicFactory.createInstance(context.getApplicationContext());
        }
        if (AndroidGraphicFactory.INSTANCE == null) {
            throw new RuntimeException("Need to initialize the AndroidGraphicFactory.INSTANCE via AndroidGraphicFactory.createInstance(context);");
        }
        // Despite its name, this value is a tile count that mapsforge derives from screen size and
        // tile size with a 1.2 overdraw factor. It sizes both the tile cache and the label store.
        int tileSize = AndroidUtil.getMinimumCacheSize(context, displayModel.getTileSize(), 1.2d, 1f);

        layer = new DatabaseRenderer(mapDataStore,
                AndroidGraphicFactory.INSTANCE,
                new InMemoryTileCache(tileSize),
                new TileBasedLabelStore(tileSize),
                true,
                true,
                null);

        AssetsRenderTheme theme = null;
        // A failed theme load only prints the stack trace; construction continues with theme left
        // null.
        try {
            theme = new AssetsRenderTheme(GeoZoneApplication.getAppContext().getAssets(), "renderthemes/", "rendertheme-default.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderer = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE, theme, displayModel);
        // Parsing runs on its own thread so the constructor does not wait for it; render jobs
        // receive this future rather than a finished theme.
        new Thread(renderer).start();
    }

    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {

        Bitmap transparent = Bitmap.createBitmap(displayModel.getTileSize(), displayModel.getTileSize(), Bitmap.Config.RGB_565);

        // Zoom is narrowed to a byte because the mapsforge Tile model stores it that way.
        org.mapsforge.core.model.Tile tile = new org.mapsforge.core.model.Tile(x, y, (byte) zoom, displayModel.getTileSize());

        Bitmap mapsforge = transparent;
        try {
            RendererJob job = new RendererJob(
                    tile,
                    mapDataStore,
                    renderer,
                    displayModel,
                    0.7f,
                    false,
                    false);
            AndroidTileBitmap rawTile = (AndroidTileBitmap) layer.executeJob(job);
            // A null result means nothing was rendered for this tile, and the method falls through
            // to NO_TILE.
            if (rawTile != null) {
                mapsforge = AndroidGraphicFactory.getBitmap(rawTile);

                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    // The Tile must hold encoded image bytes, so the bitmap is PNG-compressed; its
                    // width and height are passed along with the bytes.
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
            // This return is reached when the render produced nothing or encoding threw; NO_TILE
            // tells the map that there is no tile at this position.
            return TileProvider.NO_TILE;
        } catch (Exception e) {
            // Any failure during rendering is logged, and the tile is reported as missing.
            Log.d("MapsforgeTileProfider", "###################### Mapsforge tile generation failed", e);
            mapsforge.eraseColor(Color.YELLOW);
        }

        return TileProvider.NO_TILE;
    }
}
