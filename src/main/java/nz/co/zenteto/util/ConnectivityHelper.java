/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, its kind
 * as a short string, and the WifiManager connection info when it is Wi-Fi. Every call queries the
 * system again, and a missing system service counts as no network.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's network state.
 */
public class ConnectivityHelper {

    /**
     * These strings are the return values of getConnectionType, so callers compare results with
     * equals against these constants.
     */
    public static final String networkNone = "none";
    public static final String networkWifi = "wifi";
    public static final String networkCellular = "cellular";

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * networkNone, networkWifi or networkCellular; with detailed, a cellular connection gives its
     * subtype name instead (e.g. "LTE").
     */
    public static String getConnectionType(Context context, boolean detailed) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return networkNone;
        }
        // Every other connected type, such as Ethernet or mobile, falls through to the cellular
        // result.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkWifi;
        }
        // The subtype name is used only when it is non-empty. For example, an LTE link gives "LTE"
        // with detailed and "cellular" without.
        if (detailed && info.getSubtypeName() != null && !info.getSubtypeName().isEmpty()) {
            return info.getSubtypeName();
        }
        return networkCellular;
    }

    /** The current Wi-Fi connection; null when there is none. */
    public static WifiInfo getWifiInfo(Context context) {
        if (!networkWifi.equals(getConnectionType(context, false))) {
            return null;
        }
        // The WifiManager is taken from the application context, so the service does not hold on
        // to the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
