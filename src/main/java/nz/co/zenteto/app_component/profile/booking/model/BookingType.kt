/*
 * Names the two booking kinds, which are parcelled by name.
 */
package nz.co.zenteto.app_component.profile.booking.model

enum class BookingType {
    ACTIVITY,
    ACCOMMODATION
}
