/*
 * Single-method abstraction over obtaining an SQLiteDatabase, implemented by both open helpers.
 */
package nz.co.zenteto.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    public SQLiteDatabase getDatabase();
}
