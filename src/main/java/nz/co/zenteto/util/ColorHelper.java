package nz.co.zenteto.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colours as text for HTML.
 */
public class ColorHelper {

    /** The colour resource as "#rrggbb". */
    public static String getHexColor(Context context, int colorRes) {
        return String.format("#%06x", ContextCompat.getColor(context, colorRes) & 0xffffff);
    }
}
