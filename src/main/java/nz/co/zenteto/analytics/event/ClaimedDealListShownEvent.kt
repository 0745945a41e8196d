/*
 * Event with fixed parameters that marks the claimed deal list being shown.
 */
package nz.co.zenteto.analytics.event

import nz.co.zenteto.analytics.AnalyticsEvent

class ClaimedDealListShownEvent : AnalyticsEvent(
    eventName = "claimed_deal_list_shown",
    params = mapOf("category" to "deals")
)
