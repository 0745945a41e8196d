/*
 * Fills one recycled list row with an accommodation booking: name, summary, sleeps, an expandable
 * more-info panel, a photo with a gallery button, and three availability slots for tonight,
 * tomorrow and a range of nights. BookingAdapter inflates the layout from getLayoutId and then
 * calls bind for each position. Taps go to the listener passed in, carrying either the whole
 * booking or the chosen day's availability.
 */
package nz.co.zenteto.app_component.profile.booking.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView

import nz.co.zenteto.R
import nz.co.zenteto.app_component.profile.booking.model.AccomodationBooking
import nz.co.zenteto.app_component.profile.booking.model.h.PriceFormatter
import nz.co.zenteto.app_component.profile.booking.model.SessionType
import nz.co.zenteto.app_component.profile.booking.ui.view.AvailabilitySlot
import nz.co.zenteto.util.extensions.formatMedium

class AccommodationHolder(view: View, private val clickListener: AccommodationBookingListener) :
    BookingHolder<AccomodationBooking>(view) {

    companion object {
        private val typeLabelRes = R.layout.booking_accomodation_type

        /**
         * Layout resource that BookingAdapter inflates for view type 0 before it builds this
         * holder.
         */
        fun getLayoutId(): Int {
            return typeLabelRes
        }
    }

    /**
     * Each optional part below is set in both its shown and its hidden branch, because a recycled
     * row otherwise keeps the previous booking's text or visibility.
     */
    fun bind(accomodation: AccomodationBooking) {

        itemView.findViewById<TextView>(R.id.tvName).text = accomodation.name

        // A null summary clears the text rather than skipping it, for the same recycling reason.
        accomodation.summary?.let{
            itemView.findViewById<TextView>(R.id.tvSummary).text = it
        } ?: run{
            itemView.findViewById<TextView>(R.id.tvSummary).text = ""
        }

        // The sleeps row hides only when both bounds are zero, so minSleeps 0 with maxSleeps 2
        // still shows the getSleepsText result.
        if(accomodation.minSleeps==0 && accomodation.maxSleeps==0){
            itemView.findViewById<LinearLayout>(R.id.wrapperSleeps).visibility = View.GONE
        }else{
            itemView.findViewById<LinearLayout>(R.id.wrapperSleeps).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvSleeps).text = accomodation.getSleepsText()
        }

        val moreInfo = itemView.findViewById<MaterialExpansionPanelView>(R.id.expand_moreInfo)

        // Null or blank text hides the panel. Otherwise the panel is reset to a collapsed,
        // title-only state before its text is set, so a panel expanded in an earlier binding
        // starts closed.
        if(accomodation.moreInfo.isNullOrBlank()){
            moreInfo.visibility = View.GONE
        }else {
            moreInfo.visibility = View.VISIBLE
            moreInfo.hideButtons()
            moreInfo.displayProgress(false)
            moreInfo.collapse()
            moreInfo.hideSubTitle()
            moreInfo.setTitle(R.string.more_info)
            moreInfo.setContentText(accomodation.moreInfo)
        }

        // With no photos, both the image and the gallery button hide. Otherwise getPhotoUrl is
        // loaded through Glide, and the button sends the whole booking to onBookingSelected.
        if(accomodation.photos.isEmpty()){
            itemView.findViewById<ImageView>(R.id.ivPhoto).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.btGallery).visibility = View.GONE
        }else{
            itemView.findViewById<ImageView>(R.id.ivPhoto).visibility = View.VISIBLE
            Glide.with(itemView.context).load(accomodation.getPhotoUrl()).into(itemView.findViewById<ImageView>(R.id.ivPhoto))
            itemView.findViewById<ImageButton>(R.id.btGallery).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.btGallery).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickListener.onBookingSelected(accomodation)
                }
            })
        }

        // Titles are set first so that each slot keeps its label even when it is disabled or has
        // no data.
        itemView.findViewById<AvailabilitySlot>(R.id.bookingToday).title = itemView.resources.getString(R.string.tonight)
        itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow).title = itemView.resources.getString(R.string.tomorrow)
        itemView.findViewById<AvailabilitySlot>(R.id.bookingOther).title = itemView.resources.getString(R.string.select_nights)

        // When availability itself is null, no slot is changed beyond its title.
        accomodation.availability?.let {
            // Here it is tonight's availability, which shadows the outer one. The slot is enabled
            // and dated, then disabled again if it is sold out or has fewer than one space (for
            // example, spaces 0). In that case no price or listener is set.
            it.today?.let {
                itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                    .isEnabled = true
                itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                    .date = it.date?.formatMedium()

                if (it.isSoldOut || it.spaces < 1) {
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                        .isEnabled = false

                } else {
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                        .isEnabled = true
                    // The day slots' price text ends with a trailing space; the other-nights price
                    // does not.
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                        .price = "${itemView.resources.getString(
                                R.string.price_from,
                                PriceFormatter.format(accomodation.price, accomodation.currency)
                            )} "
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingToday).currency = accomodation.currency
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The tapped availability object is marked TODAY before it is
                                // passed on with the accommodation name.
                                it.sessionType = SessionType.TODAY
                                clickListener.onAvailabilitySelected(it, accomodation.name)
                            }
                        })
                }
            } ?: run{
                // The let block ends in Unit, so this branch runs only when tonight's availability
                // is null.
                itemView.findViewById<AvailabilitySlot>(R.id.bookingToday)
                    .isEnabled = false
            }
            // Same rules as tonight, except that a tap marks the object TOMORROW.
            it.tomorrow?.let {
                itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                    .isEnabled = true
                itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                    .date = it.date?.formatMedium()
                if (it.isSoldOut || it.spaces < 1) {
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                        .isEnabled = false
                } else {
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                        .isEnabled = true
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                        .price = "${itemView.resources.getString(R.string.price_from,PriceFormatter.format(accomodation.price, accomodation.currency))} "
                    itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                        .currency = accomodation.currency

                    itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                it.sessionType = SessionType.TOMORROW
                                clickListener.onAvailabilitySelected(it, accomodation.name)
                            }
                        })
                }
            }?: run{
                itemView.findViewById<AvailabilitySlot>(R.id.bookingTomorrow)
                    .isEnabled = false
            }
            // This slot has no sold-out or space check: it is enabled whenever the availability
            // exists, and a tap sends the whole booking to onBookingDetails.
            it.other?.let {
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther)
                    .isEnabled = true
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther)
                    .title = itemView.resources.getString(R.string.select_nights)
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther)
                    .price = itemView.resources.getString(R.string.price_from,PriceFormatter.format(accomodation.price, accomodation.currency))
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther).currency = accomodation.currency
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            clickListener.onBookingDetails(accomodation)
                        }
                    })
            }?: run{
                itemView.findViewById<AvailabilitySlot>(R.id.bookingOther)
                    .isEnabled = false
            }
        }
    }
}
