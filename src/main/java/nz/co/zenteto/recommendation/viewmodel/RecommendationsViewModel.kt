/*
 * Supplies a screen with points of interest near the device, rebuilding the list each time
 * LocationLiveData reports a location. It also turns a tapped point into a one-shot navigation
 * event for that point's profile screen. Nearby points come from PoiRepository for the location's
 * originalLocation. They are wrapped with that location in a PoiListLocationDDM, sorted and
 * emitted through recommendedPois.
 */
package nz.co.zenteto.recommendation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import nz.co.zenteto.recommendation.analytics.RecommendationAnalytics
import nz.co.zenteto.recommendation.model.PoiListLocationDDM
import nz.co.zenteto.repository.PoiRepository
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.location.live.LocationLiveData
import nz.co.zenteto.util.event.Event
import nz.co.zenteto.util.intent.PoiActivityIntent
import nz.co.zenteto.util.intent.PoiOrigin

class RecommendationsViewModel(application: Application) : AndroidViewModel(application) {

    private val recommender = PoiRepository(application)
    private val poiStore = RecommendationAnalytics(application)

    /**
     * Only this class writes the mutable holder; observers get the read-only navigationEvent view
     * of it.
     */
    private val _navigationEvent = MutableLiveData<Event<PoiActivityIntent>>()
    val navigationEvent: LiveData<Event<PoiActivityIntent>> = _navigationEvent

    private val _flagEvent = MutableLiveData<Event<Boolean>>()
    val flagEvent: LiveData<Event<Boolean>> = _flagEvent

    private val locationProvider = LocationLiveData(application)

    // Reloads the nearby points of interest whenever the location changes
    val recommendedPois: LiveData<PoiListLocationDDM> = locationProvider.switchMap {
        // switchMap stops observing the block started for the previous location, so only the list
        // for the newest location reaches observers.
        liveData {
            val poiList = PoiListLocationDDM(recommender.getNearbyPois(it.originalLocation), it.originalLocation)
            // Sorting happens before emit, so the value observers receive is already ordered.
            poiList.sortByDistance()
            emit(poiList)
        }
    }

    fun onLocationStatusChanged(isLocationEnabled: Boolean) {
        if (!isLocationEnabled) {
            poiStore.trackListShown()
        }
    }

    // flow: recommendation -> view poi
    fun openPoiProfile(pointOfInterest: PointOfInterest) {
        // Setting value must happen on the main thread; the Event wrapper carries an intent
        // holding poiId2 and the RECOMMENDATION origin.
        _navigationEvent.value = Event(PoiActivityIntent(getApplication(), pointOfInterest.poiId2, PoiOrigin.RECOMMENDATION))
    }
}
