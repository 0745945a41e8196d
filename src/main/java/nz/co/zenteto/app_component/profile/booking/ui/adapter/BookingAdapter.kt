/*
 * Shows a mixed list of accommodation and activity bookings in one RecyclerView. Each element's
 * runtime class picks its view type. onCreateViewHolder then inflates the matching layout and
 * holder, and onBindViewHolder casts the element back to the type that holder binds. Accommodation
 * rows get the accommodation listener, and activity rows get the activity listener.
 */
package nz.co.zenteto.app_component.profile.booking.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import nz.co.zenteto.app_component.profile.booking.model.AccomodationBooking
import nz.co.zenteto.app_component.profile.booking.model.ActivityBooking
import nz.co.zenteto.app_component.profile.booking.ui.activity.AccommodationBookingListener
import nz.co.zenteto.app_component.profile.booking.ui.activity.AccommodationHolder
import nz.co.zenteto.app_component.profile.booking.ui.activity.ActivityBookingViewHolder
import nz.co.zenteto.app_component.profile.booking.ui.activity.ActivityClickListener
import nz.co.zenteto.app_component.profile.booking.ui.activity.BookingHolder

class BookingAdapter(
    private val clickListener: AccommodationBookingListener,
    private val activityClickListener: ActivityClickListener
) :
    RecyclerView.Adapter<BookingHolder<*>>() {

    /**
     * Holds only AccomodationBooking and ActivityBooking elements; any other element makes
     * getItemViewType throw once its row is laid out.
     */
    private var adapterDataList = ArrayList<Any>()

    /**
     * Copies the given elements into the adapter's own list and redraws every row; an empty list
     * clears the display.
     */
    fun setData(data: List<Any>) {
        adapterDataList.clear()
        adapterDataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BookingHolder<*>, position: Int) {
        val item = adapterDataList[position]
        // Each cast matches because getItemViewType and onCreateViewHolder pair each element class
        // with its holder; a holder of any other class throws.
        when (holder) {
                is AccommodationHolder -> holder.bind(item as AccomodationBooking)
                is ActivityBookingViewHolder -> holder.bindActivity(item as ActivityBooking)
                else -> throw IllegalArgumentException()
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingHolder<*> {
        return when (viewType) {
            0 -> {
                // attachToRoot is false because the RecyclerView attaches the row itself; parent
                // is still passed so the row's layout params come from it.
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        AccommodationHolder.getLayoutId(),
                        parent, false
                    )
                AccommodationHolder(view, clickListener)
            }
            1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        ActivityBookingViewHolder.activityTypeResId,
                        parent, false
                    )
                ActivityBookingViewHolder(view, activityClickListener)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemCount(): Int {
        return adapterDataList.size
    }

    // View type 0 is an accommodation, 1 is an activity
    override fun getItemViewType(position: Int): Int {
        // An element of any other class throws, and the message includes its position.
        return when (adapterDataList[position]) {
            is AccomodationBooking -> 0
            is ActivityBooking -> 1
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    companion object
}
