/*
 * Supplies deal lists for a list screen, recomputed for each location that LocationLiveData emits.
 * The three public deal LiveData values use switchMap on the location source. Each one runs a
 * liveData coroutine block that loads deals from DealRepository and pairs them with that
 * location's originalLocation. The other methods log analytics through DealAnalytics. When the
 * screen is shown, setHidden(false) requests the last location and clears seen deals. showDeal
 * posts a DealActivityIntent as an Event for an observer to launch.
 */
package nz.co.zenteto.deals.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.deals.analytics.DealAnalytics
import nz.co.zenteto.deals.model.DealListModel
import nz.co.zenteto.deals.model.DealsPerPoiListDDM
import nz.co.zenteto.location.live.LocationLiveData
import nz.co.zenteto.repository.DealRepository
import nz.co.zenteto.util.event.Event
import nz.co.zenteto.util.intent.DealActivityIntent
import nz.co.zenteto.util.intent.PoiOrigin

class DealListViewModel(application: Application, val poiId: Long) : AndroidViewModel(application) {

    private val dealRepository = DealAnalytics(application)
    private val dealStore = DealRepository(application)

    private val messageEvents: MutableLiveData<Event<DealActivityIntent>> = MutableLiveData()
    val messages: LiveData<Event<DealActivityIntent>> = messageEvents

    private val locationProvider = LocationLiveData(application)
    /**
     * A new location replaces the previous inner liveData, so only the block for the latest
     * location feeds this value.
     */
    val dealsInRange: LiveData<DealListModel> = locationProvider.switchMap {
        liveData {
            val displayModel =
                DealListModel(dealStore.getDealsForPoi(poiId), it.originalLocation)
            emit(displayModel)
        }
    }

    val dealsPerPoi = locationProvider.switchMap {
        liveData {
            val displayModel =
                DealsPerPoiListDDM(dealStore.getActiveDealGroups(), it.originalLocation)
            // The list is sorted before emit, so observers only ever receive distance-ordered
            // groups.
            displayModel.sortByDistance()
            emit(displayModel)
        }
    }

    val claimedDealsPerPoi = locationProvider.switchMap {
        liveData {
            val displayModel =
                DealsPerPoiListDDM(dealStore.getClaimedDealGroups(), it.originalLocation)
            displayModel.sortByDistance()
            emit(displayModel)
        }
    }

    fun loadDeals() {
        dealRepository.logClaimedDealListShown()
    }

    fun refreshDealsForPoi() {
        dealRepository.logDealListShownWithTime(poiId)
    }

    /**
     * Only the change to visible does any work; passing true does nothing.
     */
    fun setHidden(hidden: Boolean) {
        if (!hidden) {
            // All three switchMap chains take their location from this provider.
            locationProvider.requestLastLocation()
            dealRepository.logDealListShown()
            dealStore.clearSeenDeals()
        }
    }

    fun showDeal(deal: Deal) {
        val dealActivityIntent = DealActivityIntent(
            getApplication<Application>(),
            deal.id,
            PoiOrigin.LIST
        )
        // Assigning value is a main-thread setValue, so showDeal must be called from the main
        // thread.
        messageEvents.value = Event(dealActivityIntent)
    }
}
