package nz.co.zenteto.util;

import android.os.Build;

/**
 * Device names for support e-mails.
 */
public class DeviceInfo {

    /** Manufacturer and model, e.g. "Google Pixel 4"; the model alone when it already names the maker. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /** Device name with the build's product and device names. */
    public static String getDeviceDescription() {
        return getDeviceName() + " (" + Build.PRODUCT + ", " + Build.DEVICE + ")";
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
