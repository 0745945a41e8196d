package nz.co.zenteto.util;

import nz.co.zenteto.R;

/**
 * Finds resources by name, for icon ids and names that arrive as data (synced categories,
 * suggestions, the menu JSON). Drawables are named by kind and id: menu_icon_&lt;id&gt;,
 * poi_icon_&lt;id&gt;, marker_icon_&lt;id&gt;, badge_icon_&lt;type&gt;, cat_icon_&lt;typeId&gt;.
 * Ids without a drawable of their own get the default drawable of their kind.
 */
public class IconResolver {

    public static int getMenuIcon(int iconId) {
        return findDrawable("menu_icon_" + iconId, R.drawable.ic_category_default);
    }

    public static int getPoiIcon(int iconId) {
        return findDrawable("poi_icon_" + iconId, R.drawable.ic_poi_default);
    }

    /** Icon for result rows and suggestion banners: the POI icon of that id. */
    public static int getIconResource(int iconId) {
        return getPoiIcon(iconId);
    }

    public static int getDefaultCatIcon(int typeId) {
        return findDrawable("cat_icon_" + typeId, R.drawable.ic_category_default);
    }

    public static int getMarkerIcon(int categoryId) {
        return findDrawable("marker_icon_" + categoryId, R.drawable.ic_marker_default);
    }

    public static int getBadgeIcon(int markerType) throws NoSuchFieldException, IllegalAccessException {
        return findDrawable("badge_icon_" + markerType, R.drawable.ic_marker_badge);
    }

    /** The layout of that name. */
    public static int getMenuIconId(String layoutName) throws NoSuchFieldException, IllegalAccessException {
        return R.layout.class.getField(layoutName).getInt(null);
    }

    /** The string resource of that name. */
    public static int getResourceId(String stringName) throws NoSuchFieldException, IllegalAccessException {
        return R.string.class.getField(stringName).getInt(null);
    }

    private static int findDrawable(String name, int defaultId) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return defaultId;
        }
    }
}
