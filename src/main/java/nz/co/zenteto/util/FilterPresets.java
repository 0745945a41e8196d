/*
 * Builds a fresh, enabled SyncEntity on each call for one of the filter's presets. Each preset has
 * a fixed type id and a title read from a string resource.
 */
package nz.co.zenteto.util;

import android.content.Context;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;

/**
 * The map filter's preset categories, which are not in the database: everything (id 0), nearby
 * deals (-1) and my favourites (-2).
 */
public class FilterPresets {

    public static SyncEntity createEverythingCategory() {
        return create(0, StringResources.everything);
    }

    public static SyncEntity createNearbyDealsCategory() {
        return create(-1, StringResources.nearby_deals);
    }

    public static SyncEntity createMyFavouritesCategory() {
        return create(-2, StringResources.my_favourites);
    }

    private static SyncEntity create(int id, int titleRes) {
        // The application context lets the presets be built without a caller's context; the title
        // comes from the app's resources.
        Context context = GeoZoneApplication.getAppContext();
        String title = context.getString(titleRes);
        SyncEntity category = new SyncEntity();
        category.setTypeId(id);
        category.setDisplay(title);
        // The short and full display texts both get the same title.
        category.setDisplayFull(title);
        category.setEnabled(true);
        return category;
    }
}
