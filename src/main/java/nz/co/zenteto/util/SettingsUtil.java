package nz.co.zenteto.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the app's installation.
 */
public class SettingsUtil {

    /** When the app was first installed, in milliseconds; 0 when unknown. */
    public static long getInstallDate(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
