/*
 * Describes one bookable session read from JSON, with a default for each missing key; type is
 * transient, so it is never read from or written to JSON and stays UNKNOWN until code sets it.
 */
package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import nz.co.zenteto.api.ApiUrls
import nz.co.zenteto.model.OffsetDateTimeSerializer
import org.threeten.bp.OffsetDateTime

@Serializable
data class SessionItem(
    @Serializable(OffsetDateTimeSerializer::class)
    val date: OffsetDateTime? = null,
    @SerialName("priced_from")
    val priceFrom: Float? = null,
    @SerialName("spaces_available")
    val spacesAvailable: Int = 0,
    @SerialName("bookings_disabled")
    val isBookingsDisabled: Boolean = false,
    @SerialName("webview_url")
    val bookingUrl: String? = null,
    @Transient
    var type: SessionType = SessionType.UNKNOWN
) {
    /**
     * Worked out again on every read, not stored.
     */
    val absoluteBookingUrl: String?
        get() {
            return when {
                // Null, empty or whitespace-only paths give null rather than the bare base URL.
                bookingUrl.isNullOrBlank() -> {
                    null
                }
                else -> {
                    // Plain string joining: a path such as /book/1 is appended as it stands to
                    // whatever getBaseUrl returns.
                    ApiUrls.getBaseUrl() + bookingUrl
                }
            }
        }
}
