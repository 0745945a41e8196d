/*
 * Groups up to four optional session offers under the keys buynow, today, tomorrow and other, and
 * any missing key decodes as null.
 */
package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Session (
    @SerialName("buynow")
    val buyNow: SessionItem? = null,
    @SerialName("today")
    val today: SessionItem? = null,
    @SerialName("tomorrow")
    val tomorrow: SessionItem? = null,
    @SerialName("other")
    val other: SessionItem? = null
)
