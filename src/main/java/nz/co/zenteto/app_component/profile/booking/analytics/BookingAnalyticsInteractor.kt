/*
 * Sends an analytics event when a booking option is chosen on a place profile. It runs on the main
 * dispatcher: it looks up the place by id, then sends an event with the session type, booking name
 * and main category.
 */
package nz.co.zenteto.app_component.profile.booking.analytics

import android.app.Application
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nz.co.zenteto.analytics.AnalyticsTracker
import nz.co.zenteto.analytics.event.PoiProfileBookSelectDatesEvent
import nz.co.zenteto.app_component.profile.booking.model.SessionType
import nz.co.zenteto.repository.PoiRepository
import kotlin.coroutines.CoroutineContext

class BookingAnalyticsInteractor(private val application: Application): CoroutineScope {
    /**
     * The getter returns Dispatchers.Main, so every launch from this scope starts on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main

    private var analytics = AnalyticsTracker(Firebase.analytics)
    private val repository = PoiRepository(application)

    fun sendBookingClicked(poiId: Long, availabilityType: SessionType, bookingName: String) {
        launch {
            // The lookup runs inside the coroutine, so the event is built only after the place is
            // loaded.
            val poi = repository.getPoiById(poiId)
            analytics.send(
                PoiProfileBookSelectDatesEvent(
                    poi = poi,
                    availabilityType = availabilityType,
                    bookingName = bookingName,
                    mainCategory = poi.getMainCategory(application)
                )
            )
        }
    }
}
