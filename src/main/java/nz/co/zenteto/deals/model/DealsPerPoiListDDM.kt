/*
 * Holds per-POI deal entities and an optional location, and can reorder the entities by distance.
 */
package nz.co.zenteto.deals.model

import android.location.Location
import nz.co.zenteto.data_and_sync.entity.relation.EntityWithChildren
import nz.co.zenteto.util.DistanceComparator

data class DealsPerPoiListDDM(
    var deals: List<EntityWithChildren>,
    val location: Location?
) {

    /**
     * With no location the order stays unchanged; otherwise deals is replaced with a sorted copy.
     */
    fun sortByDistance(){
        location?.let {
            val comparator = DistanceComparator.forLocation(it)
            this.deals = this.deals.sortedWith(comparator)
        }
    }
}
