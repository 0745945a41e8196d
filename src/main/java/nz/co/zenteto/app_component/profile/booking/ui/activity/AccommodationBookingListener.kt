/*
 * Callbacks for a selected accommodation booking, a request for its details, and a chosen
 * availability type paired with the accommodation's title.
 */
package nz.co.zenteto.app_component.profile.booking.ui.activity

import nz.co.zenteto.app_component.profile.booking.model.AccomodationBooking
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityType

interface AccommodationBookingListener {
    fun onBookingSelected(booking: AccomodationBooking)
    fun onBookingDetails(booking: AccomodationBooking)
    fun onAvailabilitySelected(moreAvailability: AvailabilityType, accommodationTitle: String)

}
