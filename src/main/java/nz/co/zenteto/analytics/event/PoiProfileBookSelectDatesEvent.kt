/*
 * Builds a POI booking date-selection event whose parameters are filled from the POI, the session
 * type, the booking name and the main category.
 */
package nz.co.zenteto.analytics.event

import java.util.Locale
import nz.co.zenteto.analytics.AnalyticsEvent
import nz.co.zenteto.app_component.profile.booking.model.SessionType
import nz.co.zenteto.data_and_sync.entity.SyncEntity
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

class PoiProfileBookSelectDatesEvent(
    private val poi: PointOfInterest,
    private val availabilityType: SessionType,
    bookingName: String,
    mainCategory: SyncEntity
) : AnalyticsEvent(
    eventName = "poi_profile_book_select_dates"
) {

    /**
     * Runs after the base constructor, so it replaces the empty default params.
     */
    init {
        params = mapOf(
            "category" to "poi",
            "poi_name" to poi.name,
            "poi_id" to poi.poiId2,
            "poi_category_name" to mainCategory.displayPath,
            "flavour_nigh" to availabilityType.name.lowercase(Locale.getDefault()),
            "flavour_name" to bookingName
        )
    }
}
