/*
 * Names the analytics destinations that an event can be routed to.
 */
package nz.co.zenteto.analytics

enum class AnalyticsProvider {
    ANALYTICS_FIREBASE,
    ANALYTICS_GEOZONE
}
