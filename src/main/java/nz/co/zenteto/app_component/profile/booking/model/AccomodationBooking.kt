package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One accommodation type of the booking summary. availabilityId is sent back as
 * accommodation_type_id when the availability for "Select nights" is asked for.
 */
@Serializable
data class AccomodationBooking(
    @SerialName("availability_id")
    val availabilityId: String,
    val name: String = "",
    val summary: String? = null,
    @SerialName("min_sleeps")
    val minSleeps: Int = 0,
    @SerialName("max_sleeps")
    val maxSleeps: Int = 0,
    @SerialName("more_info")
    val moreInfo: String? = null,
    val photos: List<String> = emptyList(),
    @SerialName("gallery_link")
    val galleryLink: List<String> = emptyList(),
    val availability: Availability? = null,
    val price: Float? = null,
    val currency: String? = null
) {
    /** "4" when both bounds are equal or there is no lower bound, else "2 - 4". */
    fun getSleepsText(): String =
        if (minSleeps == maxSleeps || minSleeps == 0) "$maxSleeps" else "$minSleeps - $maxSleeps"

    /** The first photo is the row's image. */
    fun getPhotoUrl(): String? = photos.firstOrNull()
}
