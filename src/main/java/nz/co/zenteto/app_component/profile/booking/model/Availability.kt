/*
 * Holds the optional today, tomorrow and other availability values as one object that
 * kotlinx.serialization can read and write.
 */
package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.Serializable

@Serializable
data class Availability(
    val today: AvailabilityType? = null,
    val tomorrow: AvailabilityType? = null,
    val other: AvailabilityType? = null
)
