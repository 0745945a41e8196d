/*
 * Supplies the favourites screen with POI data and navigation events. favouritePois re-reads every
 * POI from PoiRepository whenever LocationLiveData emits, and pairs the list with that location's
 * originalLocation. addFavourite puts a PoiActivityIntent into mutablePoiEvents, which the
 * activity reads through the read-only poiEvents.
 */
package nz.co.zenteto.app_component.favourite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.location.live.LocationLiveData
import nz.co.zenteto.recommendation.model.PoiListLocationDDM
import nz.co.zenteto.repository.PoiRepository
import nz.co.zenteto.util.event.Event
import nz.co.zenteto.util.intent.PoiActivityIntent
import nz.co.zenteto.util.intent.PoiOrigin

/**
 * Model the UI data for the {@link nz.co.zenteto.app_component.favourite.FavouritesActivity}
 * Provide structured data from {@link PoiRepository}
 * Receive user interaction events
 */
class FavouriteViewModel(application: Application) : AndroidViewModel(application) {
    private val locationProvider = LocationLiveData(application)
    private val repository: PoiRepository = PoiRepository(application)
    /**
     * Kept private so that only this view model can post events; the activity sees the same object
     * typed as LiveData.
     */
    private val mutablePoiEvents = MutableLiveData<Event<PoiActivityIntent>>()
    val poiEvents: LiveData<Event<PoiActivityIntent>> = mutablePoiEvents

    // reload the POIs together with the current location whenever the location changes
    val favouritePois: LiveData<PoiListLocationDDM> = locationProvider.switchMap {
        // Nothing is emitted until the location source emits, so the list stays blank until a
        // first location arrives; a newer location replaces the previous inner source.
        liveData {
            emit(PoiListLocationDDM(poiList = repository.getAllPois(), location = it.originalLocation))
        }
    }

    /**
     * Stores nothing; it wraps an intent for the POI's poiId2 with origin FAVOURITE_LIST in an
     * Event, and setting value requires the main thread.
     */
    fun addFavourite(pointOfInterest: PointOfInterest) {
        mutablePoiEvents.value = Event(
                PoiActivityIntent(getApplication<Application>(), pointOfInterest.poiId2, PoiOrigin.FAVOURITE_LIST)
        )
    }
}
