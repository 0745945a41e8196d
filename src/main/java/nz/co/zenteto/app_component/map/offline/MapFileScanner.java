package nz.co.zenteto.app_component.map.offline;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.storage.StorageUtils;
import nz.co.zenteto.util.storage.StorageVolume;

/**
 * Scanner used for offline (mapsforge) map files
 */
public class MapFileScanner {
	/**
	 * Appended to each storage volume root when scanning and to the configured storage location
	 * when saving, so both paths must agree.
	 */
	public static String MAP_FOLDER = "/map";

	/**
	 * Cached map files
	 */
	private MapFile[] cachedMaps;

	/**
	 * Find the map files available on all storage volumes
	 */
	private static Set<File> findMapFiles(Context context) {
		// A set, so a file reached through two volumes with the same path is listed once.
		Set<File> files = new HashSet<>();
		List<StorageVolume> volumes = StorageUtils.getAllVolumes(context);
		for (int k = 0; k < volumes.size(); k++) {
			File dir = new File(volumes.get(k).getPath() + MAP_FOLDER + File.separator);
			if (dir.exists()) {
				files.addAll(listMapFiles(dir));
			}
		}
		return files;
	}

	/**
	 * Get the map directory, creating it if it doesn't exist.
	 */
	public static String getMapDirectory(Context context) {
		String dir = AppSettings.getMapStorageLocation(context) + MAP_FOLDER;
		File tahiti = new File(dir);
		// The path is returned whether or not the directory could be created.
		if (!tahiti.exists())
			tahiti.mkdirs();
		return dir;
	}

	/**
	 * List files in a directory for map files (those ending .map)
	 */
	private static Collection<? extends File> listMapFiles(File dir) {
		ArrayList<File> files = new ArrayList<>();
		File[] items = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Case-insensitive match, so both .map and .MAP are picked up.
				return pathname.getName().toLowerCase().endsWith(".map");
			}
		});
		// listFiles returns null when the directory can't be read; that yields an empty list.
		if (items != null) {
			Collections.addAll(files, items);
		}
		return files;
	}

	/**
	 * Get a MapFile[], each of which represents a map
	 */
	public MapFile[] getMaps(Context context, boolean forceRescan) {
		// Scan for maps
		if (forceRescan || cachedMaps == null || cachedMaps.length == 0) {
			// As we don't know the number of files that may exist ahead of time
			Set<File> files = findMapFiles(context);
			int numberOfFiles = files.size();
			MapFile[] mapFiles = new MapFile[numberOfFiles];
			int i = 0;
			for (File file : files) {
				// Each MapFile constructor queries the database for its display name, so a rescan
				// costs one lookup per file.
				mapFiles[i] = new MapFile(file);
				i++;
			}
			if (numberOfFiles == 0) {
				Log.d("Mapsforgetileprovider", "No Mapsforge files found");
			} else {
				Log.d("Mapsforgetieprovider", "Loaded " + numberOfFiles + " map files");
			}
			cachedMaps = mapFiles;
		}
		// Return cached version
		return cachedMaps;
	}

	/**
	 * Determine if we have at least one map
	 */
	public boolean hasMaps(Context context) {
		// An empty cache does not count as cached, so this rescans every call until at least one
		// map is found.
		return getMaps(context, false).length > 0;
	}


	/**
	 * This represents a map, as stored on the device in a file.
	 * For mapsforge these end .map.
	 * <p>
	 * These can then be used to request individual tiles with the MapsforgeTileProvider
	 */
	public static class MapFile {
		private File file;

		public MapFile(File filePath) {
			this.file = filePath;
			OfflineMap offlineMap = new OfflineMapDao(GeoZoneApplication.getAppContext()).findByFileName(filePath.getName());
			if (offlineMap == null) {
				// Files with no matching row in mapsforge_map show as "NA".
				this.displayName = "NA";
			} else {
				this.displayName = offlineMap.getName();
				this.mapId = offlineMap.getMapId();
			}
		}

		protected String displayName;

		private int mapId;

		/**
		 * Get file, failing if it no longer exists
		 */
		public File getFile() throws FileNotFoundException {
			if (!file.exists()) {
				throw new FileNotFoundException();
			}
			return file;
		}

		/**
		 * Id of the map's record, 0 when the file has none
		 */
		public int getId() {
			return mapId;
		}

		/**
		 * Filename
		 */
		public String getFileName() {
			return file.getName();
		}

		/**
		 * Get display name - for use in UI elements
		 */
		public String getDisplayName() {
			return displayName;
		}

		public StorageVolume getStorageVolume(Context context) {
			return StorageUtils.getVolumeForDir(context, file);
		}

		public MapFile() {
		}
	}
}
