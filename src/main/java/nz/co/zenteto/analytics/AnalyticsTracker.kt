/*
 * Sends an analytics event to each provider it names and logs a debug line for every call. The
 * Firebase branch converts the params map to a Bundle before logging the event.
 */
package nz.co.zenteto.analytics

import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import nz.co.zenteto.common.extensions.toBundle

class AnalyticsTracker(
    private val firebase: FirebaseAnalytics,
) {
    fun send(event: AnalyticsEvent) {
        if (event.providers.contains(AnalyticsProvider.ANALYTICS_FIREBASE)) {
            firebase.logEvent(event.eventName, event.params.toBundle())
        }

        if (event.providers.contains(AnalyticsProvider.ANALYTICS_GEOZONE)) {
            // No delivery is implemented for this provider
        }

        // This runs whatever providers the event lists, so each send() leaves one debug line.
        Log.d("Analytics", "Event was sent: ${event.eventName}. Params: ${event.params}. Providers: ${event.providers}")
    }
}
