/*
 * Callbacks that BookingAdapter gives each activity row: a tap on the booking, a chosen session
 * with the activity's name, or an action.
 */
package nz.co.zenteto.app_component.profile.booking.ui.activity

import nz.co.zenteto.app_component.profile.booking.model.ActivityBooking
import nz.co.zenteto.app_component.profile.booking.model.SessionItem

interface ActivityClickListener {
    fun onActivityClick(activityBooking: ActivityBooking)
    fun onSessionClick(sessionItem: SessionItem, activityName: String)
    fun onActivityAction(activityBooking: ActivityBooking)
}
