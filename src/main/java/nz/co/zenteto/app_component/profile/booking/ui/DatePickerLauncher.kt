/*
 * Shows a fragment handed over as an event by adding it to the host activity's fragment manager
 * under the tag "datePicker". A null fragment shows a short error toast instead, and with no
 * activity nothing happens.
 */
package nz.co.zenteto.app_component.profile.booking.ui

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import nz.co.zenteto.StringResources

class DatePickerLauncher(private val activity: FragmentActivity?) : (Fragment?) -> Unit {

     private fun showDatePicker(fragment: Fragment?) {
         activity?.let { host ->
             if (fragment == null) {
                 Toast.makeText(host, StringResources.error_something_went_wrong, Toast.LENGTH_SHORT).show()
                 return
             }
             host.supportFragmentManager.beginTransaction().apply {
                 add(fragment, "datePicker")
                 // commitAllowingStateLoss lets the add go through even after the activity has
                 // saved its state, where commit would throw.
                 commitAllowingStateLoss()
             }
         }
     }

    override fun invoke(p1: Fragment?) {
        showDatePicker(p1)
    }

}
