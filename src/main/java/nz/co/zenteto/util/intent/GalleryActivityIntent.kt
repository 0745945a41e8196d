/*
 * Intent for ImageGalleryActivity that passes the images under the "IMAGES" extra.
 */
package nz.co.zenteto.util.intent

import android.content.Context
import android.content.Intent
import nz.co.zenteto.app_component.profile.gallery.GalleryImage
import nz.co.zenteto.app_component.profile.gallery.ImageGalleryActivity

data class GalleryActivityIntent(private val context: Context, private val images: List<GalleryImage>) : Intent(context, ImageGalleryActivity::class.java) {

    init {
        // The list is copied because putParcelableArrayListExtra accepts only an ArrayList.
        putParcelableArrayListExtra("IMAGES", ArrayList(images))
    }
}
