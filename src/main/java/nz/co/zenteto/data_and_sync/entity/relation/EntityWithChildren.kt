package nz.co.zenteto.data_and_sync.entity.relation

import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

class EntityWithChildren: PointOfInterest() {
    /**
     * Starts empty; DealRepository adds the deals of the group.
     */
    val children: MutableList<Deal> = ArrayList()
}
