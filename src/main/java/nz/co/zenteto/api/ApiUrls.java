/*
 * Builds the endpoint URLs the app calls. Each URL starts from a base host that is read from the
 * backend system property at call time, so a change to the property affects every URL built
 * afterwards. Some URLs carry per-user query parameters from AppSettings. The availability and
 * redirect URLs contain printf-style placeholders that the caller fills with String.format.
 */
package nz.co.zenteto.api;

import android.content.Context;

import nz.co.zenteto.util.AppSettings;

/**
 * The ApiUrls class contains the url constants used by the app to access external services.
 */
public class ApiUrls {

    /**
     * The setting that points the app at another backend, e.g. http://127.0.0.1:8080 for the
     * stand-in server in stubs/server: when set, it is the base of every URL here and of the
     * booking API; when not, the URLs stay as written.
     */
    public static final String BACKEND_PROPERTY = "geozone.backend";

    /**
     * In test mode the user_id is a fixed literal; otherwise it is AppSettings.getTimestamp. The
     * %1$d slot takes an integer id, so formatting it with a non-integer argument throws
     * IllegalFormatConversionException.
     */
    public static String getDrivewayCampingUrl(Context context) {
        return AppSettings.isTestMode()
                ? new StringBuilder()
                .append(getBaseUrl() + "/api-v1/driveway-camping/%1$d/availability")
                .append("?user_id=545689")
                .toString()

                : getBaseUrl() + "/api-v1/driveway-camping/%1$d/availability?user_id="
                + AppSettings.getTimestamp(context);
    }

    public static String getExploreFeedUrl(Context context) {
        String url = getBaseUrl() + "/api-v1/explore-feed/index?user_id=" + AppSettings.getTimestamp(context);
        url += "&session_key=" + AppSettings.getUserSessionKey(context);
        // Only the value 0 adds the exclusion; any other value, including 1 or -1, leaves nearby
        // deals in the feed.
        if (AppSettings.getPollDealsEnabled(context) == 0) {
            url += "&exclude=nearbydeals";
        }
        return url;
    }

    public static String getSmartParkingUrl(Context context) {
        return AppSettings.isTestMode()
                ? new StringBuilder()
                .append(getBaseUrl() + "/api-v1/poi/smartparking/%1$d/availability")
                .append("?user_id=545689")
                .toString()

                : getBaseUrl() + "/api-v1/poi/smartparking/%1$d/availability?user_id="
                + AppSettings.getTimestamp(context);
    }

    public static String getDealsReleaseUrl() {
        return getBaseUrl() + "/api-v1/deals/release";
    }

    public static String getDealsReserveUrl() {
        return getBaseUrl() + "/api-v1/deals/reserve";
    }

    public static String getOfflineMapsUrl() {
        // Uses its own default host instead of getBaseUrl, so it shares a host with the other URLs
        // only when the property is set.
        return System.getProperty(BACKEND_PROPERTY, "https://cdn.service.example") + "/offline-maps";
    }

    public static String getPhotosUrl() {
        return getBaseUrl() + "/api-v1/photos";
    }

    public static String getPollUrl() {
        return getBaseUrl() + "/appserver/poll.php";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "/api-v1/user/register";
    }

    public static String getTripAdvisorUrl() {
        return getBaseUrl() + "/api-v1/trip_advisor/poi";
    }

    public static String getBaseUrl() {
        return System.getProperty(BACKEND_PROPERTY, "https://app.service.example");
    }

    public static String getBookingApiUrl() {
        // Ends with a slash, unlike getBaseUrl.
        return System.getProperty(BACKEND_PROPERTY, "https://bookings.example") + "/";
    }

    public static String getBookingRedirectUrl() {
        // Three placeholders: %1$s takes a string, and %2$d and %3$d take integers; e.g.
        // format(url, "x", 12, 7) fills ua=x, poi_id=12, user_id=7.
        return getBaseUrl() + "/api-v1/poi/link/redirect?ua=%1$s&poi_id=%2$d&type=booking&user_id=%3$d";
    }
}
