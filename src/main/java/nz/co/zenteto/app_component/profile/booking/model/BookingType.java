/*
 * Tells an accommodation booking from an activity booking.
 */
package nz.co.zenteto.app_component.profile.booking.model;

public enum BookingType {
    ACCOMMODATION,
    ACTIVITY
}
