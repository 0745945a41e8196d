/*
 * Intent for DealActivity that carries the deal id under "dealId" and the origin's label string
 * under "origin".
 */
package nz.co.zenteto.util.intent

import android.content.Context
import android.content.Intent
import nz.co.zenteto.app_component.deals.details.DealActivity

data class DealActivityIntent(private val packageContext: Context, private val dealId: Long, private val origin: PoiOrigin) : Intent(packageContext, DealActivity::class.java) {

    init {
        putExtra("dealId", dealId)
        putExtra("origin", origin.label)
    }
}
