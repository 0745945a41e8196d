package nz.co.zenteto.util.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Returns number of available bytes on the volume containing the given path
     */
    public static long getAvailableBytes(String path) {
        // Stays 0 when StatFs rejects the path, so a missing path looks the same as a full volume.
        long free_bytes = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize, availableBlocks;
            // The long getters exist from API 18. On older devices the int results go into long
            // variables, so the product below is computed in long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            free_bytes = availableBlocks * blockSize;
        }
        //avoids a crash if path does not exist
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return free_bytes;
    }

    public static String formatAvailableSpace(String path) {
        long free_bytes = getAvailableBytes(path);
        return formatBytes(free_bytes);
    }

    /**
     * This method converts bytes to a readable string
     *
     * @param bytes The bytes to be displayed.
     * @return The formatted string.
     */
    public static String formatBytes(double bytes) {
        // Binary units: 1536 gives exp 1 and "1.50 KB". Values below 1024 print raw as a double,
        // e.g. "512.0 B". Only prefixes up to E exist, so input must stay below 1024^7. The
        // decimal separator follows the default locale.
        int unit = 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Get the primary (internal) volume. This may return null.
     */
    public static StorageVolume getPrimaryVolume(Context context) {
        // The files dir always counts as mounted in getVolumeForDir, so this returns a volume for
        // it.
        File dir = context.getFilesDir();
        return getVolumeForDir(context, dir);
    }

    public static StorageVolume getVolumeForDir(Context context, File dir) {
        String state;
        boolean mounted;
        boolean readOnly;
        boolean removable;
        boolean emulated;

        // Paths under the app's private files dir skip the external-storage queries and count as
        // mounted, writable, not removable and not emulated.
        boolean useFilesDir = dir.getPath().startsWith(context.getFilesDir().getPath());
        if( useFilesDir ) {
            // internal storage
            state = Environment.MEDIA_MOUNTED;
            removable = false;
            emulated = false;

        } else {
            // Per-directory queries exist from API 21. Before that, the primary external storage
            // state is used for any dir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                removable = Environment.isExternalStorageRemovable(dir);
                state = Environment.getExternalStorageState(dir);
                emulated = Environment.isExternalStorageEmulated(dir);
            } else {
                removable = Environment.isExternalStorageRemovable();
                state = Environment.getExternalStorageState();
                emulated = Environment.isExternalStorageEmulated();
            }
        }

        // Read-only media still counts as mounted. Any other state returns null.
        mounted = (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
        readOnly = state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        if (mounted) {
            return new StorageVolume( dir.getPath(), readOnly, removable, emulated );
        }

        return null;
    }

    /**
     * Returns the primary volume followed by the mounted external volumes,
     * skipping emulated volumes that are not removable
     *
     * @param context The application context
     * @return The storage volumes.
     */
    public static List<StorageVolume> getAllVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<>();
        StorageVolume primary = getPrimaryVolume(context);
        // The primary volume comes from the files dir, which always counts as mounted, so entry 0
        // is non-null.
        volumes.add(primary); //first entry in the list is the primary volume

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getExternalFilesDirs() added in API level 19
            // note that this includes primary external storage as the first entry in the list
            File [] external_files_dirs = context.getExternalFilesDirs(null);
            // Removable volumes are numbered from 1 in the order returned, and other volumes get
            // -1. Skipped volumes are never removable, so the numbering has no gaps.
            int index = 1;
            for(File file : external_files_dirs) {
                if( file == null ) // for example, unmounted SD card
                    continue; // so skip

                StorageVolume volume = getVolumeForDir(context, file);

                if( volume != null ) {
                    boolean duplicate = false;
                    // This combination is counted as a duplicate and left out of the list.
                    if( !volume.isRemovable() && volume.isEmulated() ) {
                        // emulated, non-removable storage is skipped
                        duplicate = true;
                    }

                    int i = -1;
                    if (volume.isRemovable()) {
                        i = index++;
                    }

                    volume.setIndex(i);

                    if(!duplicate) {
                        volumes.add(volume);
                    }
                }
            }
        }
        return volumes;
    }

    /**
     * On API 21 and later, returns false only for read-only media. Earlier devices always get
     * true.
     */
    public static boolean isMountedWritable(String absolutePath) {
        boolean res = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            File file = new File(absolutePath);
            String state = Environment.getExternalStorageState(file);
            if (!state.equals(Environment.MEDIA_MOUNTED) && state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                res = false;
            }
        }
        return res;
    }
}
