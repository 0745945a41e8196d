/*
 * Labels which slot a session fills; SessionItem starts at UNKNOWN.
 */
package nz.co.zenteto.app_component.profile.booking.model

enum class SessionType {
    TODAY, TOMORROW, CHOOSE_DATE, BUY_NOW, UNKNOWN
}
