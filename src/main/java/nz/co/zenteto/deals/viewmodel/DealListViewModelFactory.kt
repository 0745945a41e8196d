/*
 * Lets a ViewModelProvider build DealListViewModel with a specific poiId, which a no-argument
 * factory cannot supply.
 */
package nz.co.zenteto.deals.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DealListViewModelFactory(private val application: Application, private val poiId: Long) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Whatever modelClass is requested, the result is a DealListViewModel cast to T.
        return DealListViewModel(application, poiId) as T
    }

}
