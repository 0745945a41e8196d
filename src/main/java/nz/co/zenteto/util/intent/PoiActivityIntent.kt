/*
 * Intent for ProfileActivity that stores the point's id under "poiId" and the origin label under
 * "origin".
 */
package nz.co.zenteto.util.intent

import android.content.Context
import android.content.Intent
import nz.co.zenteto.app_component.profile.ProfileActivity

data class PoiActivityIntent(private val packageContext: Context?, private val poiId: Long, private val origin: PoiOrigin) : Intent(packageContext, ProfileActivity::class.java) {

    init {
        putExtra("poiId", poiId)
        putExtra("origin", origin.label)
    }
}
