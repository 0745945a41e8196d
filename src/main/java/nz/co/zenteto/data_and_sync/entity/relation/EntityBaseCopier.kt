/*
 * Copies the identity, position, display and mobile-booking fields of a base point of interest
 * onto this entity in place and returns the same instance, leaving children and all other fields
 * unchanged.
 */
package nz.co.zenteto.data_and_sync.entity.relation

import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

fun EntityWithChildren.withBase(base: PointOfInterest): EntityWithChildren{
    this.poiId2 = base.poiId2
    this.name = base.name
    this.image = base.image
    this.latitude = base.latitude
    this.longitude = base.longitude
    this.isShowContactDetails = base.isShowContactDetails
    this.iconId = base.iconId
    this.showMobileBookings = base.showMobileBookings
    this.locality = base.locality

    return this
}
