/*
 * Starts each intent it receives through the booking fragment's startActivity, and shows a short
 * error toast in the activity when the intent is null.
 */
package nz.co.zenteto.app_component.profile.booking.ui

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import nz.co.zenteto.StringResources

class IntentHandler(private val activity: FragmentActivity, private val fragment: PoiBookingFragment) : (Intent?) -> Unit {

    private fun handleIntent(intent: Intent?) {
        if (intent == null) Toast.makeText(activity, StringResources.error_something_went_wrong, Toast.LENGTH_SHORT).show() else
            fragment.startActivity(intent)
    }

    override fun invoke(p1: Intent?) {
        handleIntent(p1)
    }

}
