/*
 * A booking-day cell view that inflates its layout into itself and copies each text property into
 * a child TextView as soon as it is assigned. Callers set title, date, currency and price, and
 * toggle isEnabled to switch between a bookable look and a greyed, unavailable one. Disabling also
 * overwrites price, so price has to be assigned again after re-enabling.
 */
package nz.co.zenteto.app_component.profile.booking.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import nz.co.zenteto.R

class AvailabilitySlot(context: Context, attributes: AttributeSet) : ConstraintLayout(context, attributes) {


    /**
     * This init block sits above the property declarations, so the layout is already inflated
     * before any setter calls findViewById on its children.
     */
    init {
        View.inflate(context, R.layout.booking_availability_days, this)
        setAttributes(attributes)
    }

    private fun setAttributes(attrs: AttributeSet) {
    }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvDay).text = field
        }

    var date: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvDate).text = date
        }

    var currency: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.txtFromCurrency).text = field
        }

    /**
     * The initializer writes the backing field without running the setter, so txtFromPrice keeps
     * its layout text until price is first assigned.
     */
    var price = context.getString(R.string.unavailable)
        set(value) {
            field = value
            findViewById<TextView>(R.id.txtFromPrice).text = field
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (enabled) {
            findViewById<TextView>(R.id.tvDay).setTextColor(ContextCompat.getColor(context, R.color.secondaryColor))
            findViewById<TextView>(R.id.txtFromCurrency).visibility = View.VISIBLE
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            findViewById<TextView>(R.id.tvDay).setTextColor(ContextCompat.getColor(context, R.color.text_dark_secondary))
            findViewById<TextView>(R.id.txtFromCurrency).visibility = View.GONE

            setBackgroundColor(ContextCompat.getColor(context, R.color.disabled))

            price = context.getString(R.string.unavailable)
        }
    }


}
