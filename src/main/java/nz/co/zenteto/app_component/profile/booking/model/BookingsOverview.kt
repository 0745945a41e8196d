/*
 * Holds the bookings summary, decoding activity and accommodation entries through the wrapping
 * serializers, so one object or an array both give lists.
 */
package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys use the defaults: null terms and empty lists.
 */
@Serializable
class BookingsOverview(
    @SerialName("terms_and_conditions")
    val termsAndConditions: String? = null,
    @SerialName("activities_and_attractions")
    @Serializable(ActivityBookingsSerializer::class)
    val activities: List<ActivityBooking> = emptyList(),
    @SerialName("accommodation")
    @Serializable(AccommodationBookingsSerializer::class)
    val accommodations: List<AccomodationBooking> = emptyList()
)
