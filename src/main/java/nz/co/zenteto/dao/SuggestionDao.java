/*
 * Reads and writes suggestion rows in the POI database, turning each row into a Suggestion and
 * back. Reads go through query or rawQuery and a CursorIterator that calls map once per row. map
 * also fetches each suggestion's per-user state from a SuggestionStateDao backed by the user-data
 * database, so a loaded Suggestion combines both stores. Writes use insert-or-replace, and
 * saveState writes only the state side. Expiry times are stored as whole seconds and parameters as
 * JSON text.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.BaseDao.QueryBuilder;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.database.PoiDatabaseHelper;
import nz.co.zenteto.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionDao extends BaseDao implements RowMapper<Suggestion> {

    /**
     * Columns fetched by getById and getByIds; getActive selects * instead. map reads columns by
     * name, so any column it reads must be listed here for those two queries.
     */
    private String[] columns = {"id", "poi_id", "type", "title_en", "title_de", "title_fr", "title_zh", "type", "url", "image_url", "text_color", "menu_icon_id", "cooldown", "previous_suggestion_id", "show_distance", "latitude", "longitude", "outer_radius", "inner_radius", "expires_at", "description_en", "description_de", "description_fr", "description_zh", "install_delay", "parameters"};

    public SuggestionDao(Context context) {
        super(context, PoiDatabaseHelper.getInstance(context));
    }

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in. This DAO opens the user-data database, not the POI database.
     */
    private SuggestionStateDao stateDao = new SuggestionStateDao(getContext());

    /**
     * Builds the body of an SQL IN list, for example ["a", "b'c"] gives 'a', 'b''c'. An empty list
     * gives an empty string.
     */
    public static String quoteAndJoin(List<String> list) {
        if (list.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = list.iterator();
            // single quotes inside values are doubled so they stay SQL string literals
            sb.append('\'').append(String.valueOf(iterator.next()).replace("'", "''")).append('\'');
            while (iterator.hasNext()) {
                sb.append(", '").append(String.valueOf(iterator.next()).replace("'", "''")).append('\'');
            }
            return sb.toString();
        }
    }

    /**
     * Maps the suggestion's catalogue fields to columns; the seen flag and the received and
     * activated dates are not written here, since SuggestionStateDao stores them.
     */
    public ContentValues toContentValues(Suggestion suggestion) {
        ContentValues values = new ContentValues();
        values.put("id", suggestion.getSuggestionId());
        values.put("poi_id", suggestion.getPoiId());
        values.put("type", suggestion.getType());
        values.put("title_en", suggestion.getTitleEn());
        values.put("title_fr", suggestion.getTitleFr());
        values.put("title_de", suggestion.getTitleDe());
        values.put("title_zh", suggestion.getTitleZh());
        values.put("image_url", suggestion.getImageUrl());
        values.put("text_color", suggestion.getTextColor());
        values.put("menu_icon_id", suggestion.getMenuIconId());
        values.put("url", suggestion.getUrl());
        values.put("cooldown", suggestion.getCooldown());
        values.put("previous_suggestion_id", suggestion.getPreviousSuggestionId());
        // Stored as 1 or 0, and getBoolean treats only 1 as true.
        values.put("show_distance", boolToInteger(suggestion.isShowDistance()));
        values.put("latitude", suggestion.getLatitude());
        values.put("longitude", suggestion.getLongitude());
        values.put("outer_radius", suggestion.getOuterRadius());
        values.put("inner_radius", suggestion.getInnerRadius());
        // Milliseconds are cut to whole seconds, e.g. 90,500 ms is stored as 90 and read back by
        // getUnixDate as 90,000 ms. A null expiry stays NULL, which getActive treats as never
        // expiring.
        values.put("expires_at", suggestion.getExpiresAt() == null ? null : suggestion.getExpiresAt().getTime() / 1000);
        values.put("description_en", suggestion.getDescriptionEn());
        values.put("description_de", suggestion.getDescriptionDe());
        values.put("description_fr", suggestion.getDescriptionFr());
        values.put("description_zh", suggestion.getDescriptionZh());
        values.put("install_delay", suggestion.getInstallDelay());
        // A null parameters object is stored as an empty string, which getJSONObject reads back as
        // null.
        values.put("parameters", suggestion.getParameters() == null ? "" : suggestion.getParameters().toString());
        return values;
    }

    public void deleteSuggestion(Suggestion suggestion) {
        delete("suggestion", "id=?", String.valueOf(suggestion.getSuggestionId()));
    }

    /**
     * Returns rows with disabled equal to 0, a positive outer radius, and an expiry that is NULL
     * or not earlier than the value from TimeUtils.currentTimeSecondsAlt, which must be in the
     * same seconds unit as expires_at. Each row goes through map, so its state is loaded too.
     */
    public List<Suggestion> getActive() {
        String query = "Select *  FROM suggestion as s WHERE disabled = ?  AND outer_radius > 0  AND (s.expires_at >= ? OR s.expires_at IS NULL)";
        Cursor cursor = rawQuery(query, String.valueOf(boolToInteger(false)), String.valueOf(TimeUtils.currentTimeSecondsAlt()));
        return new CursorIterator<>(cursor, this).readAll();
    }

    /**
     * Fills a Suggestion from the current cursor row, then issues one extra query per row against
     * the state database through getStateById, which returns null when no state row exists for
     * this id.
     */
    @Override
    public Suggestion map(Cursor cursor) {

        Suggestion suggestion = new Suggestion();
        suggestion.setSuggestionId(getLong(cursor, "id"));
        suggestion.setPoiId(getLong(cursor, "poi_id"));
        suggestion.setType(getString(cursor, "type"));
        suggestion.setTitleEn(getString(cursor, "title_en"));
        suggestion.setTitleDe(getString(cursor, "title_de"));
        suggestion.setTitleFr(getString(cursor, "title_fr"));
        suggestion.setTitleZh(getString(cursor, "title_zh"));
        suggestion.setImageUrl(getString(cursor, "image_url"));
        suggestion.setTextColor(getString(cursor, "text_color"));
        suggestion.setMenuIconId(getInt(cursor, "menu_icon_id"));
        suggestion.setUrl(getString(cursor, "url"));
        suggestion.setCooldown(getLong(cursor, "cooldown"));
        suggestion.setPreviousSuggestionId(getLong(cursor, "previous_suggestion_id"));
        suggestion.setShowDistance(getBoolean(cursor, "show_distance"));
        suggestion.setLatitude(getDouble(cursor, "latitude"));
        suggestion.setLongitude(getDouble(cursor, "longitude"));
        suggestion.setOuterRadius(getDouble(cursor, "outer_radius"));
        suggestion.setInnerRadius(getDouble(cursor, "inner_radius"));
        suggestion.setExpiresAt(getUnixDate(cursor, "expires_at"));
        suggestion.setDescriptionEn(getString(cursor, "description_en"));
        suggestion.setDescriptionDe(getString(cursor, "description_de"));
        suggestion.setDescriptionZh(getString(cursor, "description_zh"));
        suggestion.setDescriptionFr(getString(cursor, "description_fr"));
        suggestion.setInstallDelay(getFloat(cursor, "install_delay"));
        suggestion.setParameters(getJSONObject(cursor, "parameters"));
        // Runs after the id is set, because the state lookup is keyed on that id.
        suggestion.copyStateFrom(stateDao.getStateById(suggestion.getSuggestionId()));
        return suggestion;
    }

    /**
     * Returns the suggestion with this id, or null when none exists; nextOrNull closes the cursor
     * in both cases.
     */
    public Suggestion getById(long suggestionId) {

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("suggestion");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("id = ?");
        queryBuilder.setSelectionArgs(String.valueOf(suggestionId));
        Cursor cursor = query(queryBuilder);
        return new CursorIterator<>(cursor, this).nextOrNull();
    }

    /**
     * Ids are inlined as quoted literals instead of bound arguments, since the IN list has a
     * varying length; quoteAndJoin doubles any single quotes.
     */
    public List<Suggestion> getByIds(List<String> ids) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("suggestion");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("id IN (" + quoteAndJoin(ids) + ")");
        Cursor cursor = query(queryBuilder);
        return new CursorIterator<>(cursor, this).readAll();
    }

    /**
     * Builds one Suggestion per array element, in order. If any element is not a JSON object, the
     * whole call returns null, not a partial list.
     */
    public List<Suggestion> fromJsonArray(JSONArray jsonArray) {
        try {
            List<Suggestion> suggestions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                suggestions.add(new Suggestion(jsonArray.getJSONObject(i)));
            }
            return suggestions;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and a new one inserted,
     * so every column comes from this suggestion.
     */
    public void saveSuggestion(Suggestion suggestion) {
        insertOrReplace("suggestion", toContentValues(suggestion));
    }

    /**
     * Writes only the seen flag and dates, to the user-data database; the catalogue row is left as
     * it is.
     */
    public void saveState(Suggestion model) {
        stateDao.saveState(model);
    }
}
