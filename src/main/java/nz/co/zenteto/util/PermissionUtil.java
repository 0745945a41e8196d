/*
 * Groups Android permission names and checks whether all given permissions are granted.
 */
package nz.co.zenteto.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] BACKGROUND_LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /**
     * Union of LOCATION_PERMISSIONS and BACKGROUND_LOCATION_PERMISSIONS, for requesting all of
     * them at once.
     */
    public static final String[] ALL_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };


    /**
     * Returns true only if every listed permission is granted. A null context, a null array or an
     * empty array also gives true. The loop checks every entry even after a denial.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        boolean result = true;
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }
        return result;
    }


}
