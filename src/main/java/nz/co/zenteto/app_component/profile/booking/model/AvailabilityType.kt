package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import nz.co.zenteto.api.ApiUrls
import nz.co.zenteto.model.DateSerializer
import java.util.Date

/**
 * One availability slot (tonight, tomorrow or other nights) of an accommodation type. sessionType
 * is never read from or written to JSON; the row sets it when the slot is clicked.
 */
@Serializable
data class AvailabilityType(
    @Serializable(with = DateSerializer::class)
    val date: Date? = null,
    @SerialName("is_sold_out")
    val isSoldOut: Boolean = false,
    val spaces: Int = 0,
    @SerialName("webview_url")
    val webviewUrl: String? = null,
    @Transient
    var sessionType: SessionType = SessionType.UNKNOWN
) {
    /** The same value as sessionType, under the name the view model reads. */
    val type: SessionType
        get() = sessionType

    /** Null for a null or blank webviewUrl; otherwise baseUrl plus webviewUrl. */
    val bookingUrl: String?
        get() = if (webviewUrl.isNullOrBlank()) null else ApiUrls.getBaseUrl() + webviewUrl
}
