package nz.co.zenteto.app_component.map.maptype;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.AppSettings;

/**
 * Immutable object containing a map type option - the type of the option,
 * and the icon.
 */
public class MapTypeOption {
    /**
     * Fields are set only in the constructor and have no setters, which is what keeps instances
     * unchanged.
     */
    private int     iconRes;
    private String  label;
    private MapType type;

    /**
     * Types of maps
     */
    public enum MapType {
        NORMAL, SATELLITE, OFFLINE
    }

    public MapTypeOption(String label, int iconRes, MapType type) {
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
    }


    /**
     * Gets an option for a given type of map.
     */
    public static MapTypeOption forType(Context context, MapType type) {
        Resources res = context.getResources();
        switch (type) {
            case NORMAL:
                return new MapTypeOption(res.getString(StringResources.normal),DrawableRes.menu_icon_20020, type);
            case SATELLITE:
                return new MapTypeOption(res.getString(StringResources.satellite), DrawableRes.menu_icon_20021, type);
            case OFFLINE:
                return new MapTypeOption(res.getString(StringResources.offline_map), DrawableRes.menu_icon_20019, type);
            // Unreachable for the three current types; a new MapType value falls back to the
            // normal label and icon until it gets its own case.
            default:
                return new MapTypeOption(res.getString(StringResources.normal), DrawableRes.menu_icon_20020, type);
        }
    }

    /**
     * List the available types of maps
     * @param context context
     * @return list of options
     */
    public static List<MapTypeOption> listAvailable(Context context) {
        // List order is display order: normal, satellite, then offline when present, so the list
        // always has two or three entries.
        List<MapTypeOption> options = new ArrayList<>();

        // Always add normal and satellite, as these are default types
        options.add(forType(context, MapType.NORMAL));
        options.add(forType(context, MapType.SATELLITE));

        // Only add offline if offline maps are available
        if (AppSettings.hasOfflineMaps(context)) {
            options.add(forType(context, MapType.OFFLINE));
        }

        return options;
    }


    public int getIconRes() {
        return iconRes;
    }

    public MapType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
