/*
 * Stores downloaded mapsforge maps in the mapsforge_map table of the user-data database, keeping
 * only map id, display name and file name. It implements RowMapper itself, so query cursors map
 * straight back to OfflineMap objects. The file name is the key used to find a map seen on disk
 * and to delete one by file.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;

/**
 * Data access object for downloaded offline maps
 */
public class OfflineMapDao extends BaseDao implements RowMapper<OfflineMap> {
    /**
     * These are the columns fetched by findByFileName; every column that map() reads must be
     * listed here.
     */
    private String[] columns = new String[] {
            "name",
            "file_name",
            "map_id"
    };

    public OfflineMapDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    /**
     * Only these three fields are stored; the file path, sizes, url and dates are not kept.
     */
    private ContentValues toContentValues(OfflineMap offlineMap) {
        ContentValues values = new ContentValues();
        values.put("map_id", offlineMap.getMapId());
        values.put("name", offlineMap.getName());
        values.put("file_name", offlineMap.getFileName());
        return values;
    }

    public void deleteByFileName(String fileName) {
        // String.valueOf turns a null fileName into the text "null", so the delete then matches
        // that text instead of failing.
        delete("mapsforge_map", "file_name = ?", String.valueOf(fileName));
    }

    public void deleteMap(int mapId) {
        delete("mapsforge_map", "map_id = ?", String.valueOf(mapId));
    }

    public OfflineMap findByFileName(String filename) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("mapsforge_map");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("file_name=?");
        queryBuilder.setSelectionArgs(String.valueOf(filename));
        CursorIterator<OfflineMap> cursorIterator =
                new CursorIterator<>(
                        query(queryBuilder),
                        this
                );
        // This returns the first matching row, or null when none matches; MapFile shows "NA" in
        // that case.
        return cursorIterator.nextOrNull();
    }

    @Override
    public OfflineMap map(Cursor cursor) {
        OfflineMap offlineMap = new OfflineMap();
        offlineMap.setMapId(getInt(cursor, "map_id"));
        offlineMap.setName(getString(cursor, "name"));
        offlineMap.setFileName(getString(cursor, "file_name"));
        return offlineMap;
    }

    /**
     * Insert new map offline details
     * @param newMap
     */
    public void insert(OfflineMap newMap) {
        insertOrReplace("mapsforge_map", toContentValues(newMap));
    }
}
