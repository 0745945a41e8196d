/*
 * Converts density-independent pixels to screen pixels using the display's metrics.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversion.
 */
public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        // On a screen with density 2.0, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
