/*
 * Event with fixed parameters that marks the suggestions tab being opened.
 */
package nz.co.zenteto.analytics.event

import nz.co.zenteto.analytics.AnalyticsEvent

class SuggestionsTabOpenedEvent : AnalyticsEvent(
    eventName = "suggestions_tab_opened",
    params = mapOf("category" to "app_general")
)
