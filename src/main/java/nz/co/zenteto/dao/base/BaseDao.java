/*
 * Base class for the DAOs: wraps the SQLiteDatabase obtained from a DatabaseProvider with query,
 * insert, update, delete and transaction helpers, and reads typed values from a Cursor by column
 * name. Values are converted in matching pairs: booleans as 1 or 0, dates as yyyy-MM-dd HH:mm:ss
 * text or as Unix seconds, JSON as its string form. Each helper asks the provider for the database
 * on every call. The constructor also sets crash-report keys, and subclasses can encode values
 * through the shared CoordinateCipher.
 */
package nz.co.zenteto.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.zenteto.database.DatabaseProvider;
import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CoordinateCipher;
import nz.co.zenteto.util.CypherException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDao {
    private DatabaseProvider database;
    private Context context;

    protected CoordinateCipher converter;

    /**
     * Crash-report setup sits in a try block whose exceptions are ignored, so it never stops the
     * DAO from being built.
     */
    public BaseDao(Context context, DatabaseProvider database) {
        this.database = database;
        this.converter = new CoordinateCipher();
        this.context = context;
        try {
            com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("lib_version", nz.co.zenteto.util.AppSettings.getVersionCode());
            crashlytics.setCustomKey("poi_db_version", context.getResources().getInteger(IntegerIds.dbVersion));
            crashlytics.setCustomKey("current_poi_db_version", AppSettings.getDbVersion(context));
            crashlytics.setUserId(String.valueOf(AppSettings.getTimestamp(context)));
        } catch (Exception ignored) {

        }
    }

    /**
     * Passes every QueryBuilder field straight to SQLiteDatabase.query; fields left unset are
     * null, which leaves that clause out.
     */
    protected Cursor query(QueryBuilder queryBuilder) {
        return database.getDatabase().query(
                queryBuilder.table,
                queryBuilder.columns,
                queryBuilder.selection,
                queryBuilder.selectionArgs,
                queryBuilder.groupBy,
                queryBuilder.having,
                queryBuilder.orderBy,
                queryBuilder.limit
        );
    }

    /**
     * A null selection updates every row in the table; returns the number of rows changed.
     */
    protected int updateAll(String table, ContentValues values) {
        return database.getDatabase().update(
                table, values, null, null
        );
    }

    /**
     * Selection args bind to the ? placeholders in order.
     */
    protected int update(String table, ContentValues values, String selection, String... selArgs) {
        return database.getDatabase().update(table, values, selection, selArgs);
    }

    /**
     * Pair with setTransactionSuccessful and then endTransaction. Ending without marking success
     * rolls the transaction back.
     */
    protected void beginTransaction() {
        database.getDatabase().beginTransaction();
    }

    /**
     * decrypt and encrypt call the same scramble method with the cipher's seed and differ only in
     * the last flag.
     */
    protected String decrypt(String encrypted) {
        return converter.scramble(encrypted, converter.getSeed(), false);
    }

    protected void setTransactionSuccessful() {
        database.getDatabase().setTransactionSuccessful();
    }

    protected String encrypt(String original) {
        return converter.scramble(original, converter.getSeed(), true);
    }

    protected long delete(String table, String selection, String... selArgs) {
        return database.getDatabase().delete(table, selection, selArgs);
    }

    protected void endTransaction() {
        database.getDatabase().endTransaction();
    }

    /**
     * getColumnIndex returns -1 when the cursor has no such column.
     */
    protected boolean hasColumn(Cursor cursor, String column) {
        return cursor.getColumnIndex(column) > -1;
    }

    protected String formatDouble(double value) throws CypherException {
        return converter.encode(value);
    }

    protected double parseDouble(String value) {
        return converter.decode(value);
    }

    /**
     * Only a stored value of exactly 1 reads as true; 0, 2 or -1 all read as false.
     */
    protected Boolean getBoolean (Cursor cursor, String key) {
        int value = getInt(cursor, key);
        return value == 1;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Parses text written by formatDate using the same pattern and the default time zone; a NULL
     * column or unparsable text gives null.
     */
    protected Date getDate(Cursor cursor, String key) {
        String dateString = getString(cursor, key);
        if (dateString != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                return formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads Unix seconds and converts them to milliseconds, e.g. 1,500 becomes a Date at 1,500,000
     * ms. A stored 0 is returned as null.
     */
    protected Date getUnixDate(Cursor cursor, String key) {
        long timestamp = getLong(cursor, key);
        if (timestamp != 0) {
            return new Date(timestamp * 1000);
        } else {
            return null;
        }
    }

    protected Double getDouble(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        return cursor.getDouble(columnIndex);
    }

    protected Float getFloat(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        return cursor.getFloat(columnIndex);
    }

    protected int getInt(Cursor cursor, String key) {
        int keyIndex = cursor.getColumnIndex(key);
        return cursor.getInt(keyIndex);
    }

    /**
     * A NULL or empty column, or text that is not a JSON object, gives null.
     */
    protected JSONObject getJSONObject (Cursor cursor, String key) {
        try {
            String jsonString = getString(cursor, key);
            if (jsonString != null && !jsonString.isEmpty()) {
                return new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Long getLong(Cursor cursor, String key) {
        int keyIndex = cursor.getColumnIndex(key);
        return cursor.getLong(keyIndex);
    }

    protected String getString(Cursor cursor, String key) {
        int keyIndex = cursor.getColumnIndex(key);
        return cursor.getString(keyIndex);
    }

    protected long insert(String table, ContentValues values) {
        return database.getDatabase().insert(
                table, null, values
        );
    }

    /**
     * Returns the new row id, or -1 on error, as SQLiteDatabase.insertWithOnConflict does.
     */
    protected long insertOrReplace(String table, ContentValues values) {
        return database.getDatabase().insertWithOnConflict(
                table, null, values, SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    protected Integer boolToInteger(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * The pattern must match the one in getDate so stored text parses back. Creating a formatter
     * per call also keeps a SimpleDateFormat, which is not thread-safe, from being shared between
     * threads.
     */
    protected String formatDate(Date date) {
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return formatter.format(date);
        } else {
            return null;
        }
    }

    protected String jsonToString(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    /**
     * Selection args bind to the ? placeholders in the SQL in order.
     */
    protected Cursor rawQuery(String sql, String... selectionArgs) {
        return database.getDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Collects the arguments for query; each setter returns the builder for chaining, and fields
     * never set stay null.
     */
    public static class QueryBuilder {
        String table;
        String[] columns;
        String selection;
        String[] selectionArgs;
        String groupBy;
        String having;
        String orderBy;
        /**
         * Held as a string, the form SQLiteDatabase.query takes, e.g. "500".
         */
        String limit;

        public QueryBuilder setColumns(String[] columns) {
            this.columns = columns;
            return this;
        }

        public QueryBuilder setLimit(String limit) {
            this.limit = limit;
            return this;
        }

        public QueryBuilder setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public QueryBuilder setTable(String table) {
            this.table = table;
            return this;
        }

        public QueryBuilder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public QueryBuilder setSelectionArgs(String ...args) {
            this.selectionArgs = args;
            return this;
        }
    }
}
