/*
 * Supplies customerId and Application so ViewModelProvider can create a BookingViewModel.
 */
package nz.co.zenteto.app_component.profile.booking.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BookingViewModelFactory(
    private val application: Application,
    private val customerId: Long
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast is unchecked: whatever modelClass is requested, a BookingViewModel is returned.
     */
    @Suppress("UncheckedCast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BookingViewModel(application, customerId) as T
    }

}
