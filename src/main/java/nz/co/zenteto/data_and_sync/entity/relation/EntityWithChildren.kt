package nz.co.zenteto.data_and_sync.entity.relation

import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

class EntityWithChildren: PointOfInterest() {
    /**
     * Starts empty and is exposed as a read-only List, so it cannot be added to through this type.
     */
    val children: List<Deal> = ArrayList()
}
