/*
 * Reads the offline map table in the user database: a static check tells whether any offline maps
 * are stored, deleteAll empties the table, and map turns each cursor row into an OfflineMapInfo.
 */
package nz.co.zenteto.app_component.map.offline.tiles;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;

public class OfflineMapDao extends BaseDao implements RowMapper<OfflineMapInfo> {
    public OfflineMapDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    public static boolean hasOfflineMaps(Context context) {
        // Returns true when the "offline_map" table holds one or more rows; it reads through the
        // shared helper database, so no DAO instance is needed.
        return DatabaseUtils.queryNumEntries(UserDataHelper.getInstance(context).getDatabase(), "offline_map") > 0;
    }

    public void deleteAll() {
        delete("offline_map", null);
    }

    /**
     * Copies the region name, last-updated date, country id and name, and region id from the
     * current cursor row into a new object.
     */
    @Override
    public OfflineMapInfo map(Cursor c) {
        OfflineMapInfo info = new OfflineMapInfo();
        info.setRegionName(getString(c, "region_name"));
        info.setLastUpdated(getDate(c, "last_updated"));
        info.setCountryId(getInt(c, "country_id"));
        info.setCountryName(getString(c, "country_name"));
        info.setRegionId(getInt(c, "region_id"));
        return info;
    }
}
