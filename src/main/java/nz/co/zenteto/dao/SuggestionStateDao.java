/*
 * Stores the per-user state of each suggestion (seen flag, received date and activated date) in a
 * suggestion table of the user-data database, keyed by suggestion id. SuggestionDao reads it
 * through getStateById while mapping catalogue rows and writes it through saveState.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.BaseDao.QueryBuilder;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.database.UserDataHelper;

public class SuggestionStateDao extends BaseDao implements RowMapper<Suggestion> {
    private String[] columns = {"id", "is_seen", "date_received", "date_activated"};

    public SuggestionStateDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    /**
     * Dates are written as yyyy-MM-dd HH:mm:ss text through formatDate; a null date becomes NULL
     * and reads back as null.
     */
    public ContentValues toContentValues(Suggestion suggestion) {
        ContentValues values = new ContentValues();
        values.put("id", suggestion.getSuggestionId());
        values.put("is_seen", boolToInteger(suggestion.isShown()));
        values.put("date_received", formatDate(suggestion.getCreatedAt()));
        values.put("date_activated", formatDate(suggestion.getLastShownAt()));
        return values;
    }

    /**
     * Builds a Suggestion holding only the id and state; other fields keep their defaults, so the
     * result is copied onto a full Suggestion and not used alone.
     */
    @Override
    public Suggestion map(Cursor cursor) {
        Suggestion suggestion = new Suggestion();
        suggestion.setSuggestionId(getLong(cursor, "id"));
        suggestion.setShown(getBoolean(cursor, "is_seen"));
        suggestion.setCreatedAt(getDate(cursor, "date_received"));
        suggestion.setLastShownAt(getDate(cursor, "date_activated"));
        return suggestion;
    }


    /**
     * Returns null when the suggestion has no state row yet.
     */
    public Suggestion getStateById(long suggestionId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("suggestion");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("id = ?");
        queryBuilder.setSelectionArgs(String.valueOf(suggestionId));
        Cursor cursor = query(queryBuilder);
        return new CursorIterator<>(cursor, this).nextOrNull();
    }

    public void saveState(Suggestion suggestion) {
        insertOrReplace("suggestion", toContentValues(suggestion));
    }
}
