package nz.co.zenteto.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import java.util.List;

import nz.co.zenteto.GeoZoneApplication;

public class IntentUtils {

    /**
     * Returns whether the Intent sent as a parameter can be resolved to an activity.
     */
    public static boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = GeoZoneApplication.getAppContext().getPackageManager();

        // Only activities with the default category are matched, since an implicit
        // startActivity call would not reach the others.
        List<ResolveInfo> availableApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return availableApps.size() > 0;
    }

    /**
     * Starts a link's Intent. When no app can open it, a toast says so instead of the app crashing.
     */
    public static void startActivityOrWarn(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't open the page. No browser found.", Toast.LENGTH_LONG).show();
        }
    }
}
