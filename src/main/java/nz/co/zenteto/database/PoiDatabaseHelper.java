/*
 * Lazily created process-wide SQLiteOpenHelper over geozonepois.db, whose schema version is read
 * from an integer resource. Its onCreate and onUpgrade do nothing, so this helper defines no
 * tables itself. Each time the file is opened, onOpen turns synchronous writes off and then picks
 * write-ahead logging or a persistent rollback journal depending on the device's API level.
 * Callers get the writable database through getDatabase, and close shuts that database and then
 * the helper.
 */
package nz.co.zenteto.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import nz.co.zenteto.IntegerIds;

public class PoiDatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider{
    private final static String tag = PoiDatabaseHelper.class.getName();
    private static PoiDatabaseHelper instance = null;

    public static PoiDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PoiDatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Replaces the cached helper unconditionally, so every later getInstance call returns the new
     * one.
     */
    public static void reset(Context context) {
        instance = new PoiDatabaseHelper(context);
    }

    private PoiDatabaseHelper (Context context) {
        // Raising the resource version makes SQLiteOpenHelper call onUpgrade, which is empty here,
        // so nothing in an existing file changes.
        super(context, "geozonepois.db", null, context.getResources().getInteger(IntegerIds.dbVersion));
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void close() {
        // getWritableDatabase opens the database first if it is not open yet, so close can be
        // called in any state.
        getDatabase().close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @TargetApi(11)
    @Override
    public void onOpen(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Turn off synchronous writes on SQLite.
            cursor  = db.rawQuery("PRAGMA synchronous=OFF", null);
            cursor.moveToFirst();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Cursor can now be reset to null.
        cursor = null;

        // API level 11 is where write ahead logging was introduced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Allows reading and writing to the database at the same time.
            if (db.enableWriteAheadLogging()) {
                Log.d(tag, "Write Ahead Logging Enabled");
            } else {
                Log.d(tag, "WAL Failed to start");
            }
        } else {
            // Below API 11 there is no WAL, so the journal is kept as a persistent file instead.
            try {
                cursor = db.rawQuery("PRAGMA journal_mode=PERSIST", null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


}
