/*
 * Intent that opens BookingWebViewActivity with the url stored under the "booking_url" extra.
 */
package nz.co.zenteto.util.intent

import android.content.Context
import android.content.Intent
import nz.co.zenteto.app_component.profile.booking.ui.BookingWebViewActivity

data class BookingActivityIntent(private val context: Context, private val url: String) : Intent(context, BookingWebViewActivity::class.java) {

    init {
        putExtra("booking_url", url)
    }

    companion object
}
