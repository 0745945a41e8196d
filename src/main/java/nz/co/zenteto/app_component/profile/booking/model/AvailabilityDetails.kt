package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import nz.co.zenteto.api.ApiUrls
import nz.co.zenteto.app_component.profile.booking.model.i.DateListSerializer
import nz.co.zenteto.model.DateSerializer
import java.util.Date

/**
 * Availability of one accommodation type: the bounds of a stay in nights and in dates, the booking
 * page and the dates that can't be booked.
 */
@Serializable
data class AvailabilityDetails(
    @SerialName("maximum_booking")
    val maximumBooking: Int? = null,
    @SerialName("minimum_booking")
    val minimumBooking: Int? = null,
    @SerialName("maximum_book_date")
    @Serializable(with = DateSerializer::class)
    val maximumBookingDate: Date? = null,
    @SerialName("minimum_book_date")
    @Serializable(with = DateSerializer::class)
    val minimumBookingDate: Date? = null,
    @SerialName("webview_url")
    val webviewUrl: String? = null,
    @SerialName("unavailable_dates")
    @Serializable(with = DateListSerializer::class)
    val unavailableDates: List<Date> = listOf()
) {
    /** Null when there is no webviewUrl; otherwise baseUrl plus webviewUrl, as for AvailabilityActivityDetails. */
    val bookingUrl: String?
        get() = webviewUrl?.let { "${ApiUrls.getBaseUrl()}$it" }
}
