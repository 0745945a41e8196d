/*
 * Keeps the outbox of user input waiting to be synced, in the user_input table of the user-data
 * database. Items are written with saveEntry or insertEntry and fetched in batches with getUnsent.
 * After a sync, syncEntries removes delivered items except comments, which stay in the table with
 * an updated sent flag so getCommentForPoi can still return them.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.BaseDao.QueryBuilder;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.database.UserDataHelper;
import nz.co.zenteto.util.FileUtil;

import org.json.JSONException;

public class UserInputDao extends BaseDao implements RowMapper<SyncItem> {
    private String[] columns = {"_id", "isSent", "content", "type", "poi_id"};

    public UserInputDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    /**
     * _id is only written when the item carries a remote id; the item's local id goes into poi_id.
     */
    private ContentValues toContentValues(SyncItem item) {
        ContentValues values = new ContentValues();
        if (item.getRemoteId() != null) {
            values.put("_id", item.getRemoteId());
        }
        values.put("isSent", boolToInteger(item.isSent()));
        values.put("content", jsonToString(item.getJson()));
        values.put("type", item.getLabel());
        values.put("poi_id", item.getLocalId());
        return values;
    }

    /**
     * For each non-comment item, deletes its attached file if it has one, then its row; a
     * JSONException while reading file_path is swallowed and the row is deleted anyway. Comment
     * items are kept and saved with isSent set to cleanUp.
     */
    public void syncEntries(List<SyncItem> items, boolean cleanUp) {
        for (SyncItem syncItem : items) {
            if (!syncItem.getLabel().equals("comment")) {
                if (syncItem.hasFilePath()) {
                    try {
                        FileUtil.deleteFile(syncItem.getJson().getString("file_path"));
                    } catch (JSONException e) {
                    }
                }
                delete("user_input", "_id = ?", String.valueOf(syncItem.getRemoteId()));
            } else {
                syncItem.setSent(cleanUp);
                saveEntry(syncItem);
            }
        }
    }

    /**
     * Returns the first comment row for the POI, or null when there is none.
     */
    public SyncItem getCommentForPoi(long poiId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("user_input");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("type = ? AND poi_id = ?");
        queryBuilder.setSelectionArgs("comment", String.valueOf(poiId));
        Cursor cursor = query(queryBuilder);
        return new CursorIterator<>(cursor, this).nextOrNull();
    }

    @Override
    public SyncItem map(Cursor cursor) {
        return new SyncItem (
                getLong(cursor, "_id"),
                getBoolean(cursor, "isSent"),
                getJSONObject(cursor, "content"),
                getString(cursor, "type"),
                getLong(cursor, "poi_id")
        );
    }

    /**
     * Returns at most 500 unsent items, lowest _id first, so repeated calls work through the
     * backlog in order.
     */
    public List<SyncItem> getUnsent() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("user_input");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("isSent = ?");
        queryBuilder.setSelectionArgs(String.valueOf(boolToInteger(false)));
        queryBuilder.setLimit("500");
        queryBuilder.setOrderBy("_id ASC");

        Cursor cursor = query(queryBuilder);
        return new CursorIterator<>(cursor, this).readAll();
    }

    public long saveEntry(SyncItem syncItem) {
        return insertOrReplace("user_input", toContentValues(syncItem));
    }

    /**
     * Unlike saveEntry, a clash on a unique key is not replaced; SQLiteDatabase.insert then
     * returns -1.
     */
    public long insertEntry(SyncItem syncItem) {
        return insert("user_input", toContentValues(syncItem));
    }
}
