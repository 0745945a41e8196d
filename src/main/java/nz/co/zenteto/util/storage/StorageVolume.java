package nz.co.zenteto.util.storage;

import android.content.res.Resources;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.StringResources;

/**
 * Represents a mounted storage volume.
 */
public class StorageVolume {
    /**  Volume type */
    public enum VolumeType {
        INTERNAL,
        REMOVABLE
    }

    /** Absolute path to the volume */
    private final String path;

    /**
     * Is the volume mounted read-only
     */
    private final boolean readOnly;

    /**
     * Is the volume removable
     */
    private final boolean removable;

    /**
     * Is the volume emulated
     */
    private final boolean emulated;

    /**
     * The volume index.
     * For non-removable volumes this is -1
     */
    private int index;

    /**
     * The index stays 0 until setIndex is called. getAllVolumes sets it only for volumes from the
     * external list, so the primary volume keeps 0.
     */
    public StorageVolume(String path, boolean readOnly, boolean removable, boolean emulated) {
        super();
        this.path = path;
        this.readOnly = readOnly;
        this.removable = removable;
        this.emulated = emulated;

        VolumeType type;
        if(removable) {
            type = VolumeType.REMOVABLE;
        } else {
            type = VolumeType.INTERNAL;
        }
    }

    public String getFreeSpaceText() {
        return StorageUtils.formatAvailableSpace(path);
    }

    /**
     * Get display name for the volume, including its free space
     */
    public String getDisplayName() {
        Resources res = GeoZoneApplication.getAppContext().getResources();

        StringBuilder res_value = new StringBuilder();
        if( !removable ) {
            res_value.append(res.getString(StringResources.storage_device)); // internal flash memory
        }else {
            res_value.append(res.getString(StringResources.storage_sd_card)); // sd card
            // The first removable volume gets index 1 and shows no number. A number appears only
            // from the second card on, e.g. "SD card 2".
            if( index > 1 ) {
                res_value.append(" ").append(index);
            }
        }

        if( readOnly ) {
            res_value.append(" (").append(res.getString(StringResources.read_only)).append(")");
        }

        // Free space is read from the file system on every call, so the name can change between
        // calls. A path StatFs rejects shows "0.0 B".
        res_value.append(" (").append(res.getString(StringResources.free)).append(" ")
                .append(getFreeSpaceText()).append(")");
        return res_value.toString();
    }

    public String getPath() {
        return path;
    }

    public boolean isEmulated() {
        return emulated;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
