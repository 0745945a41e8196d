/*
 * Reads and writes the app's settings through static calls. Stored values go through PrefsStore
 * under the private key constants, while build-fixed values are read from resources on every call.
 * When nothing is stored, each getter has its own fallback: 0 for ids and versions, "" for the
 * session key, null for some strings, NORMAL for the map type, fixed defaults for zoom, or a
 * LocationException for locations. Each location is kept as four entries built from one key
 * prefix, written in one editor and read back only when its latitude entry exists. Several methods
 * are alternative names that delegate to another getter and return the same value.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.zenteto.ArrayIds;
import nz.co.zenteto.BoolIds;
import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.map.maptype.MapTypeOption;

/**
 * The app's settings: values stored in the preferences (PrefsStore) and the build's flags and
 * numbers from the resources (BoolIds, IntegerIds, ArrayIds).
 *
 * The user id the server assigns on registration is stored under "timestamp" (getTimestamp);
 * 0 means not registered yet.
 */
public class AppSettings {

    /** Version code of this build (the manifest's android:versionCode). */
    private static final int VERSION_CODE = 1;

    /**
     * These key strings are what installed devices already have saved. Changing one makes its
     * getter miss the existing value and return its default.
     */
    private static final String KEY_USER_ID = "timestamp";
    private static final String KEY_SESSION_KEY = "user_session_key";
    private static final String KEY_PUSH_TOKEN = "user_push_token";
    private static final String KEY_BOOK_THL = "book_thl";
    private static final String KEY_THIRD_PARTY_ID = "third_party_id";
    private static final String KEY_TERMS_VERSION = "terms_version";
    private static final String KEY_WALKTHROUGH_VERSION_SEEN = "walkthrough_version_seen";
    private static final String KEY_DB_VERSION = "db_version";
    private static final String KEY_LAST_POLL_TIME = "last_poll_time";
    /**
     * The three location keys are prefixes only: putLocation and getLocation add "_provider",
     * "_lat", "_lng" and "_time" to them.
     */
    private static final String KEY_POLL_LOCATION = "poll_location";
    private static final String KEY_TRACKED_LOCATION = "tracked_location";
    private static final String KEY_GEOFENCE_LOCATION = "geofence_location";
    private static final String KEY_DEAL_RADIUS = "deal_radius";
    private static final String KEY_MAP_TYPE = "map_type";
    private static final String KEY_MAP_STORAGE = "map_storage_location";
    private static final String KEY_MAX_OFFLINE_ZOOM = "max_offline_zoom";
    private static final String KEY_MAP_COVERAGE_ZOOM = "map_coverage_zoom";
    private static final String KEY_SELECTED_CATEGORY = "last_selected_category";
    private static final String KEY_DEAL_NOTIFICATIONS_DISABLED = "deal_notifications_disabled";

    /** Highest zoom the offline tiles are drawn at, unless a value is stored. */
    private static final float DEFAULT_MAX_OFFLINE_ZOOM = 16f;
    /** Lowest zoom the offline tiles cover, unless a value is stored. */
    private static final int DEFAULT_MAP_COVERAGE_ZOOM = 5;

    /**
     * The class has only static methods; the private constructor prevents instances.
     */
    private AppSettings() {
    }

    // --- identity ---

    /** The server-assigned user id (stored under "timestamp"); 0 when not registered. */
    public static long getTimestamp(Context context) {
        return PrefsStore.getLong(context, KEY_USER_ID);
    }

    public static void setTimestamp(Context context, long userId) {
        PrefsStore.putLong(context, KEY_USER_ID, userId);
    }

    /** Empty until registration stores one: callers test it with isEmpty(). */
    public static String getUserSessionKey(Context context) {
        String sessionKey = PrefsStore.getString(context, KEY_SESSION_KEY);
        // A null from PrefsStore is mapped to "" here, so this getter never returns null.
        return sessionKey == null ? "" : sessionKey;
    }

    /** The same value as getUserSessionKey. */
    public static String getSessionKey(Context context) {
        // Alias of getUserSessionKey.
        return getUserSessionKey(context);
    }

    public static void setUserSessionKey(Context context, String sessionKey) {
        PrefsStore.putString(context, KEY_SESSION_KEY, sessionKey);
    }

    /** Registered: a user id and a session key are stored. */
    public static boolean isSignedIn(Context context) {
        String sessionKey = getUserSessionKey(context);
        // Both parts are needed: an id of 0 or an empty key each count as signed out. For example,
        // id 42 with key "" gives false.
        return getTimestamp(context) != 0 && sessionKey != null && !sessionKey.isEmpty();
    }

    public static void setUserPushToken(Context context, String token) {
        PrefsStore.putString(context, KEY_PUSH_TOKEN, token);
    }

    /** The app package and version name, e.g. "nz.co.happycampers/1.0". */
    public static String getUserAgent(Context context) {
        // If the version name cannot be read, the result ends in a bare "/", because
        // getAppVersionName then returns "".
        return context.getPackageName() + "/" + getAppVersionName(context);
    }

    public static String getApiKey(Context context) {
        // Read from the build's string resources, so the value comes with the build rather than
        // from the preferences.
        return context.getResources().getString(StringResources.api_key);
    }

    /** THL rental id; null when none is stored. */
    public static String getBookThl(Context context) {
        return PrefsStore.getString(context, KEY_BOOK_THL);
    }

    /** External user key; null when none is stored. */
    public static String getThirdPartyId(Context context) {
        return PrefsStore.getString(context, KEY_THIRD_PARTY_ID);
    }

    // --- versions, terms, walkthrough, database ---

    public static int getVersionCode() {
        // A compiled-in constant, not read from the package manager as getAppVersionName is.
        return VERSION_CODE;
    }

    public static String getAppVersionName(Context context) {
        try {
            // The flags value 0 asks for no extra package details; only versionName is used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the name is "", never null.
            return "";
        }
    }

    /** The terms version of this build. */
    public static int getTermsVersionNumber(Context context) {
        // A resource value, so it changes with the build. isTermsVersionCurrent compares it with
        // the accepted version.
        return context.getResources().getInteger(IntegerIds.termsVersionNumber);
    }

    /** Stores the terms version the user accepted. */
    public static void setTermsVersion(Context context, int version) {
        PrefsStore.putInt(context, KEY_TERMS_VERSION, version);
    }

    public static boolean isTermsVersionCurrent(Context context) {
        // This is exact equality, not >=. With 3 accepted and 4 in the build it is false until
        // setTermsVersion(4) is called, and UserEventAlarmReceiver skips its poll meanwhile.
        return PrefsStore.getInt(context, KEY_TERMS_VERSION) == getTermsVersionNumber(context);
    }

    public static int getWalkthroughVersion(Context context) {
        // This is the build's walkthrough version; getWalkthroughVersionSeen holds the stored one.
        // Comparing the two is left to callers.
        return context.getResources().getInteger(IntegerIds.walkthrough_version);
    }

    public static int getWalkthroughVersionSeen(Context context) {
        return PrefsStore.getInt(context, KEY_WALKTHROUGH_VERSION_SEEN);
    }

    public static void setWalkthroughVersionSeen(Context context, int version) {
        PrefsStore.putInt(context, KEY_WALKTHROUGH_VERSION_SEEN, version);
    }

    /** Version of the installed POI database; 0 when none was installed. */
    public static int getDbVersion(Context context) {
        return PrefsStore.getInt(context, KEY_DB_VERSION);
    }

    public static void setDbVersion(Context context, int version) {
        PrefsStore.putInt(context, KEY_DB_VERSION, version);
    }

    // --- build switches ---

    public static boolean isTestMode() {
        // The build switches are constants in code, not resources, so changing one needs a
        // recompile.
        return false;
    }

    public static boolean isAnalyticsDisabled() {
        return false;
    }

    public static boolean shouldShowVersion() {
        return false;
    }

    public static boolean isBackAllowed() {
        return true;
    }

    // --- brand and feature flags ---

    public static boolean isNzmcaApp(Context context) {
        // A case-sensitive substring match on the package name: any package name that contains
        // "nzmca" anywhere counts.
        return context.getPackageName().contains("nzmca");
    }

    public static boolean isPartnerApp(Context context) {
        // Partner status is the same test as isNzmcaApp.
        return isNzmcaApp(context);
    }

    public static boolean canSubmitPhoto(Context context) {
        // Feature flags are boolean resources, so each build's resource values decide them without
        // code changes.
        return context.getResources().getBoolean(BoolIds.canSubmitPhoto);
    }

    public static boolean hasCampingFineGuarantee(Context context) {
        return context.getResources().getBoolean(BoolIds.hasCampingFineGuarantee);
    }

    public static boolean hasMobileBookings(Context context) {
        return context.getResources().getBoolean(BoolIds.hasMobileBookings);
    }

    public static boolean isBookingEnabled(Context context) {
        // Alias of hasMobileBookings.
        return hasMobileBookings(context);
    }

    public static boolean hasOfflineMaps(Context context) {
        return context.getResources().getBoolean(BoolIds.hasOfflineMaps);
    }

    public static boolean isOfflineMapsEnabled(Context context) {
        // Alias of hasOfflineMaps.
        return hasOfflineMaps(context);
    }

    public static boolean hasTiakiPromise(Context context) {
        return context.getResources().getBoolean(BoolIds.hasTiakiPromise);
    }

    public static boolean isFaqEnabled(Context context) {
        return context.getResources().getBoolean(BoolIds.has_faq);
    }

    public static boolean shouldShowCampResponsibleVideo(Context context) {
        return context.getResources().getBoolean(BoolIds.showCampResponsibleVideo);
    }

    // --- countries and languages ---

    /** Country codes this build covers (ArrayIds.supportedCountries). */
    public static List<String> getSupportedCountries(Context context) {
        // Arrays.asList is fixed-size and backed by the array. Copying it into an ArrayList gives
        // each caller a new list it can add to or remove from.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(ArrayIds.supportedCountries)));
    }

    public static List<String> getCountries(Context context) {
        // getCountries and getEnabledCountries both return the same supported list.
        return getSupportedCountries(context);
    }

    public static List<String> getEnabledCountries(Context context) {
        return getSupportedCountries(context);
    }

    /** Language codes with content: English always, German, French and Chinese by flag. */
    public static List<String> getSupportedLanguages(Context context) {
        // A new list is built on each call, in a fixed order: "en" first, then "de", "fr" and "zh"
        // as their flags allow. For example, German and Chinese on gives [en, de, zh].
        List<String> languages = new ArrayList<>();
        languages.add("en");
        if (context.getResources().getBoolean(BoolIds.isGermanSupported)) {
            languages.add("de");
        }
        if (context.getResources().getBoolean(BoolIds.isFrenchSupported)) {
            languages.add("fr");
        }
        if (context.getResources().getBoolean(BoolIds.isChineseSupported)) {
            languages.add("zh");
        }
        return languages;
    }

    public static boolean isLanguageSupported(Context context, String language) {
        // The match is exact against the two-letter lower-case codes, as Locale.getLanguage()
        // gives them. So "de" matches, but "DE" or "de-NZ" does not.
        return getSupportedLanguages(context).contains(language);
    }

    // --- polling ---

    public static long getLastPollTime(Context context) {
        // Returned as stored; the unit is whatever the caller of setLastPollTime passed.
        return PrefsStore.getLong(context, KEY_LAST_POLL_TIME);
    }

    public static void setLastPollTime(Context context, long time) {
        PrefsStore.putLong(context, KEY_LAST_POLL_TIME, time);
    }

    public static void setPollLocation(Context context, Location location) {
        // Kept apart from the tracked and geofence locations under its own key prefix.
        putLocation(context, KEY_POLL_LOCATION, location);
    }

    /** Where the last poll was made; LocationException when none is stored. */
    public static Location getLastPollLocation(Context context) throws LocationException {
        return getLocation(context, KEY_POLL_LOCATION);
    }

    /** 1 when the poll asks for deals, else 0. */
    public static int getPollDealsEnabled(Context context) {
        // Turns the boolean resource into the number 1 or 0.
        return context.getResources().getBoolean(BoolIds.pollDealsEnabled) ? 1 : 0;
    }

    /** The deals setting: 0 when this build has no deals. */
    public static int getDealsSetting(Context context) {
        // Same value as getPollDealsEnabled.
        return getPollDealsEnabled(context);
    }

    public static int getPollSuggestionType(Context context) {
        // An integer resource, passed through unchanged.
        return context.getResources().getInteger(IntegerIds.pollSuggestionType);
    }

    public static int getMaxIconId(Context context) {
        return context.getResources().getInteger(IntegerIds.max_icon_id);
    }

    /** The nearby-deals radius in metres, sent by the server with each poll. */
    public static void setDealRadius(Context context, int radius) {
        PrefsStore.putInt(context, KEY_DEAL_RADIUS, radius);
    }

    /** Radius of the circle shown around the user for nearby deals: the stored deal radius. */
    public static int getAccuracyRadius(Context context) {
        // Reads the key that setDealRadius writes, so the circle follows the radius from the most
        // recent poll.
        return PrefsStore.getInt(context, KEY_DEAL_RADIUS);
    }

    // --- locations ---

    public static Location getLastTrackedLocation(Context context) throws LocationException {
        // Throws LocationException until setLastTrackedLocation has stored a location.
        return getLocation(context, KEY_TRACKED_LOCATION);
    }

    public static void setLastTrackedLocation(Context context, Location location) {
        putLocation(context, KEY_TRACKED_LOCATION, location);
    }

    public static Location getLastGeofenceLocation(Context context) throws LocationException {
        // Throws LocationException until setLastGeofenceLocation has stored a location.
        return getLocation(context, KEY_GEOFENCE_LOCATION);
    }

    public static void setLastGeofenceLocation(Context context, Location location) {
        putLocation(context, KEY_GEOFENCE_LOCATION, location);
    }

    private static void putLocation(Context context, String key, Location location) {
        // All four entries go into one editor and one apply(), so they land together. apply()
        // updates the in-memory preferences at once and writes to disk asynchronously.
        // SharedPreferences has no double type, so each coordinate is stored as its raw 64-bit
        // pattern in a long, which keeps it without the loss putFloat would cause.
        PrefsStore.getPreferences(context).edit()
                .putString(key + "_provider", location.getProvider())
                .putLong(key + "_lat", Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(key + "_lng", Double.doubleToRawLongBits(location.getLongitude()))
                .putLong(key + "_time", location.getTime())
                .apply();
    }

    private static Location getLocation(Context context, String key) throws LocationException {
        // Only the latitude entry is checked. putLocation writes it together with the other three,
        // so its presence stands for the whole set.
        if (!PrefsStore.contains(context, key + "_lat")) {
            // A checked exception, so every location getter makes its callers handle the case
            // where nothing has been stored yet.
            throw new LocationException("No location stored for " + key);
        }
        Location location = new Location(PrefsStore.getString(context, key + "_provider"));
        // longBitsToDouble exactly reverses doubleToRawLongBits, so -41.2706 reads back bit for
        // bit.
        location.setLatitude(Double.longBitsToDouble(PrefsStore.getLong(context, key + "_lat")));
        location.setLongitude(Double.longBitsToDouble(PrefsStore.getLong(context, key + "_lng")));
        // Only the provider, latitude, longitude and time are restored. Accuracy, altitude, speed
        // and bearing keep Location's defaults.
        location.setTime(PrefsStore.getLong(context, key + "_time"));
        return location;
    }

    // --- map ---

    public static MapTypeOption.MapType getMapType(Context context) {
        // The type is stored as the enum constant's name(), written by setMapType.
        String type = PrefsStore.getString(context, KEY_MAP_TYPE);
        if (type != null) {
            // valueOf needs the exact constant name. A name that is no longer defined throws, and
            // the catch turns that into the NORMAL fallback below.
            try {
                return MapTypeOption.MapType.valueOf(type);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return MapTypeOption.MapType.NORMAL;
    }

    public static void setMapType(Context context, MapTypeOption.MapType type) {
        PrefsStore.putString(context, KEY_MAP_TYPE, type.name());
    }

    /** Folder offline maps are kept in; null until one is chosen. */
    public static String getMapStorageLocation(Context context) {
        return PrefsStore.getString(context, KEY_MAP_STORAGE);
    }

    public static void setMapStorageLocation(Context context, String path) {
        PrefsStore.putString(context, KEY_MAP_STORAGE, path);
    }

    public static float getMaxOfflineZoom(Context context) {
        // Read through SharedPreferences with an explicit default, because the PrefsStore getters
        // take none. This class has no setter for the key, so 16 applies until something stores a
        // value.
        return PrefsStore.getPreferences(context).getFloat(KEY_MAX_OFFLINE_ZOOM, DEFAULT_MAX_OFFLINE_ZOOM);
    }

    public static int getMapCoverageZoom(Context context) {
        // Same approach: the default coverage zoom is 5 unless a value is stored under the key.
        return PrefsStore.getPreferences(context).getInt(KEY_MAP_COVERAGE_ZOOM, DEFAULT_MAP_COVERAGE_ZOOM);
    }

    // --- selected category (one setting: last selected = selected) ---

    /** Last category chosen on the map; 0 when none is stored. */
    public static int getLastSelectedCategory(Context context) {
        // 0 means no selection, and it is also the "everything" preset id in FilterPresets.
        return PrefsStore.getInt(context, KEY_SELECTED_CATEGORY);
    }

    public static void setLastSelectedCategory(Context context, int categoryId) {
        PrefsStore.putInt(context, KEY_SELECTED_CATEGORY, categoryId);
    }

    public static boolean hasSelectedCategory(Context context) {
        // Any stored non-zero id counts as a selection, including the negative preset ids -1 and
        // -2.
        return getLastSelectedCategory(context) != 0;
    }

    public static int getSelectedCategoryId(Context context) {
        // Alias of getLastSelectedCategory.
        return getLastSelectedCategory(context);
    }

    // --- deals ---

    public static boolean isDealNotificationsDisabled(Context context) {
        // The setting has a negative sense: true means the user has turned deal notifications off.
        return PrefsStore.getBoolean(context, KEY_DEAL_NOTIFICATIONS_DISABLED);
    }

    public static void setDealNotificationsDisabled(Context context, boolean disabled) {
        PrefsStore.putBoolean(context, KEY_DEAL_NOTIFICATIONS_DISABLED, disabled);
    }
}
