package nz.co.zenteto.app_component.map.offline;

import android.content.Context;

import com.google.android.gms.maps.model.TileProvider;

import nz.co.zenteto.app_component.map.offline.tiles.OfflineMapDao;
import nz.co.zenteto.app_component.map.offline.tiles.OfflineTileProvider;

public class MapProviderFactory {

	/**
	 * Creates an appropriate tile provider (either offline tiles or mapsforge) depending on
	 * whether offline tiles are available
	 */
	public static TileProvider createTileProvider(Context context) {
		// Offline tiles take priority; mapsforge is used otherwise, even when no .map files exist.
		if (OfflineMapDao.hasOfflineMaps(context)) {
			return new OfflineTileProvider(context);
		}
		return new MapsforgeTileProvider(context);
	}

	/**
	 * Determine whether we have offline map data loaded
	 */
	public static boolean hasOfflineMaps(Context context) {
		// Same check as createTileProvider's first branch; only when it fails are .map files
		// scanned.
		if (isOfflineSupported(context)) {
			return true;
		}
		MapFileScanner scanner = new MapFileScanner();
		return scanner.hasMaps(context);
	}

	/**
	 * Determine if offline mode is supported
	 */
	public static boolean isOfflineSupported(Context context) {
		return OfflineMapDao.hasOfflineMaps(context);
	}

}
