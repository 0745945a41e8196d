/*
 * Static key-value access to one private SharedPreferences file. Each method looks the file up
 * again through getPreferences and either reads one key with a fixed default or writes one key in
 * its own edit. Writes go through apply(), so the in-memory value changes at once and the disk
 * write happens later.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences (the package's default preferences file), read and written by key.
 * Values not stored yet read as false / 0 / null.
 */
public class PrefsStore {

    /**
     * The file is named from the package plus "_preferences" and opened in private mode, so every
     * caller in the app reaches the same file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * This tells a stored false, 0 or null apart from a key that was never written, which the
     * getters cannot do.
     */
    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
