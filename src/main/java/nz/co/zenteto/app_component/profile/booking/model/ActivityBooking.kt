package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One activity or attraction of the booking summary. availabilityId is sent back as product_id
 * when the availability for "Choose date" is asked for.
 */
@Serializable
data class ActivityBooking(
    @SerialName("availability_id")
    val availabilityId: Long,
    val name: String = "",
    val summary: String? = null,
    @SerialName("more_info")
    val moreInfo: String? = null,
    val photos: List<String> = emptyList(),
    @SerialName("photo_url")
    val photoUrl: String? = null,
    @SerialName("gallery_link")
    val galleryLink: List<String> = emptyList(),
    val session: Session? = null,
    val price: Float? = null,
    val currency: String? = null
) {
    /** The name, under the name the row reads. */
    val title: String
        get() = name
}
