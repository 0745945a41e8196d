/*
 * Event with fixed parameters that marks the deals tab being opened.
 */
package nz.co.zenteto.analytics.event

import nz.co.zenteto.analytics.AnalyticsEvent

class DealsTabOpenedEvent : AnalyticsEvent(
    eventName = "deals_tab_opened",
    params = mapOf("category" to "app_general")
)
