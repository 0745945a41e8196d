/*
 * Logs deal screen events through EventTracker, and for two of them also sends a typed event
 * through a Firebase-backed AnalyticsTracker.
 */
package nz.co.zenteto.deals.analytics

import android.content.Context
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import nz.co.zenteto.analytics.AnalyticsTracker
import nz.co.zenteto.analytics.event.ClaimedDealListShownEvent
import nz.co.zenteto.analytics.event.DealsTabOpenedEvent
import nz.co.zenteto.util.EventTracker

class DealAnalytics(private val context: Context) {

    /**
     * This tracker uses the default Firebase Analytics instance.
     */
    private val tracker = AnalyticsTracker(Firebase.analytics)

    fun logClaimedDealListShown() {
        EventTracker.logEvent(context, "claimed_deal_list_shown")
        tracker.send(ClaimedDealListShownEvent())
    }

    fun logDealListShownWithTime(totalLoadTime: Long) {
        // This event goes only to EventTracker; its source is "profile", along with the load time.
        EventTracker.logEventWithPoi(context, "deal_list_shown", "profile", totalLoadTime, null)
    }

    fun logDealListShown() {
        EventTracker.logEvent(context, "deal_list_shown")
        // The name differs from the EventTracker call: here the event is deals_tab_opened.
        tracker.send(DealsTabOpenedEvent())
    }
}
