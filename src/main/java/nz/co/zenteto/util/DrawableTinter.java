/*
 * Darkens category icons whose id is not one of SyncEntity's allowed type ids.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;

public class DrawableTinter {

    /**
     * mutate() comes before setColorFilter so that the dark MULTIPLY filter does not also change
     * other drawables that share the same resource state. Allowed ids leave the drawable
     * unchanged.
     */
    public static void applyIconTint(Context context, Drawable drawable, int subCategoryId) {
        if (!SyncEntity.ALLOWED_TYPE_IDS.contains(subCategoryId)) {
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(context, ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        }
    }
}
