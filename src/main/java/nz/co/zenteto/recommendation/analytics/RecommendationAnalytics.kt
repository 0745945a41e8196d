/*
 * Records that the recommendation list was shown in two ways: under a fixed event name through
 * EventTracker, and as a SuggestionsTabOpenedEvent sent to an AnalyticsTracker backed by Firebase
 * Analytics.
 */
package nz.co.zenteto.recommendation.analytics

import android.content.Context
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import nz.co.zenteto.analytics.AnalyticsTracker
import nz.co.zenteto.analytics.event.SuggestionsTabOpenedEvent
import nz.co.zenteto.util.EventTracker

class RecommendationAnalytics(private val context: Context) {

    private var eventTracker = AnalyticsTracker(Firebase.analytics)

    fun trackListShown() {
        EventTracker.logEvent(context, "recommendation_list_shown")
        eventTracker.send(SuggestionsTabOpenedEvent())
    }

}
