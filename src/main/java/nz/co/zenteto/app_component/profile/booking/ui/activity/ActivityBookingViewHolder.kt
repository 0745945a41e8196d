/*
 * Binds one ActivityBooking into an item view: its name, its summary, an optional HTML more-info
 * panel, an optional photo with a gallery button, and four booking slots. Clicks go to the
 * ActivityClickListener given at construction. The gallery button calls onActivityAction. The now,
 * today and tomorrow slots call onSessionClick with the chosen session and the activity title. The
 * choose-date slot calls onActivityClick. bindActivity looks up each view by id on every call and
 * writes it from the booking passed in, so the same view can be bound again to another booking.
 */
package nz.co.zenteto.app_component.profile.booking.ui.activity

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView

import nz.co.zenteto.LayoutRes
import nz.co.zenteto.ResourceIds
import nz.co.zenteto.StringResources
import nz.co.zenteto.app_component.profile.booking.model.ActivityBooking
import nz.co.zenteto.app_component.profile.booking.model.h.PriceFormatter
import nz.co.zenteto.app_component.profile.booking.model.SessionType
import nz.co.zenteto.app_component.profile.booking.ui.view.AvailabilitySlot
import nz.co.zenteto.util.extensions.formatMedium

/**
 * Holds one activity item; every click handler set up in bindActivity reports to the listener
 * passed in here.
 */
class ActivityBookingViewHolder(
        view: View,
        private val clickListener: ActivityClickListener
) : BookingHolder<ActivityBooking>(view) {
    companion object {
        /**
         * The layout resource id sits on the companion so it can be read without a holder
         * instance.
         */
        val activityTypeResId: Int = LayoutRes.booking_activity_type
    }

    fun bindActivity(activity: ActivityBooking) {
        with(itemView) {
            findViewById<TextView>(ResourceIds.tvName).text = activity.title
            // A null summary clears the text instead of leaving the value from a previous bind.
            activity.summary?.let {
                findViewById<TextView>(ResourceIds.tvSummary).text = it
            } ?: run {
                findViewById<TextView>(ResourceIds.tvSummary).text = ""
            }

            findViewById<MaterialExpansionPanelView>(ResourceIds.expand_moreInfo).apply {
                val infoText = activity.moreInfo
                // A null or blank moreInfo hides the whole panel; otherwise the panel is shown
                // collapsed, with only a title and the HTML content.
                if (!infoText.isNullOrBlank()) {
                    visibility = View.VISIBLE
                    hideButtons()
                    displayProgress(false)
                    collapse()
                    hideSubTitle()
                    setTitle(StringResources.more_info)
                    // The Html.fromHtml overload that takes flags exists only from API 24; older
                    // devices use the single-argument form.
                    if (Build.VERSION.SDK_INT >= 24)
                        setContentText(Html.fromHtml(infoText, Html.FROM_HTML_MODE_COMPACT))
                    else
                        setContentText(Html.fromHtml(infoText))
                } else {
                    visibility = View.GONE
                }
            }

            // Only whether photos is empty is checked; the image itself is loaded from photoUrl.
            if (activity.photos.isNotEmpty()) {
                findViewById<ImageView>(ResourceIds.ivPhoto).visibility = View.VISIBLE
                Glide.with(context).load(activity.photoUrl)
                        .into(findViewById<ImageView>(ResourceIds.ivPhoto))
                findViewById<ImageButton>(ResourceIds.btGallery).visibility = View.VISIBLE
                findViewById<ImageButton>(ResourceIds.btGallery).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        clickListener.onActivityAction(activity)
                    }
                })
            } else {
                findViewById<ImageView>(ResourceIds.ivPhoto).visibility = View.GONE
                findViewById<ImageButton>(ResourceIds.btGallery).visibility = View.GONE
                // Clearing the listener stops a gallery click handler from an earlier bind of this
                // view from firing for a booking without photos.
                findViewById<ImageButton>(ResourceIds.btGallery).setOnClickListener(null)
            }

            // Slot titles are fixed strings set on every bind, whatever the session holds.
            findViewById<AvailabilitySlot>(ResourceIds.bookingNow).title = resources.getString(StringResources.book_now)
            findViewById<AvailabilitySlot>(ResourceIds.bookingToday).title = resources.getString(StringResources.today)
            findViewById<AvailabilitySlot>(ResourceIds.bookingTomorrow).title = resources.getString(StringResources.tomorrow)
            findViewById<AvailabilitySlot>(ResourceIds.bookingOther).title = resources.getString(StringResources.choose_date)
            // With no session, none of the slots below is changed, so their visibility and enabled
            // state stay as the last bind left them.
            activity.session?.let { session ->
                val now = session.buyNow
                // A buy-now offer replaces the three dated slots, so only bookingNow is visible;
                // without one, bookingNow is hidden and the other three slots are shown.
                if (now == null) {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingNow).visibility = View.GONE
                    findViewById<AvailabilitySlot>(ResourceIds.bookingToday).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<AvailabilitySlot>(ResourceIds.bookingTomorrow).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<AvailabilitySlot>(ResourceIds.bookingOther).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingNow).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<AvailabilitySlot>(ResourceIds.bookingNow).apply {
                        // this@with picks itemView's resources rather than the slot's own; the
                        // formatted activity.price gets a trailing space.
                        price = "${this@with.resources.getString(StringResources.price_from, PriceFormatter.format(activity.price, activity.currency))} "
                        currency = activity.currency
                        setOnClickListener {
                            // The buy-now session is passed on with its type set to
                            // SessionType.TODAY, and apply changes that session object itself.
                            clickListener.onSessionClick(now.apply { type = SessionType.TODAY }, activity.title)
                        }
                    }
                    findViewById<AvailabilitySlot>(ResourceIds.bookingToday).visibility = View.GONE
                    findViewById<AvailabilitySlot>(ResourceIds.bookingTomorrow).visibility = View.GONE
                    findViewById<AvailabilitySlot>(ResourceIds.bookingOther).visibility = View.GONE
                }
                // This runs whether or not buy-now was taken, so hidden slots still get their
                // date, price and listener updated.
                session.today?.let { today ->
                    findViewById<AvailabilitySlot>(ResourceIds.bookingToday).apply {
                        isEnabled = true
                        date = today.date?.formatMedium()
                        // The slot is bookable only when bookings are not disabled and at least
                        // one space is left. For example, spacesAvailable 0 keeps the date shown
                        // but disables the slot and sets no new price or listener.
                        if (!today.isBookingsDisabled && today.spacesAvailable > 0) {
                            isEnabled = true
                            price = "${this@with.resources.getString(StringResources.price_from, PriceFormatter.format(today.priceFrom, activity.currency))} "
                            currency = activity.currency
                            setOnClickListener {
                                clickListener.onSessionClick(today.apply { type = SessionType.TODAY }, activity.title)
                            }
                        } else {
                            isEnabled = false
                        }
                    }
                } ?: run {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingToday).apply {
                        isEnabled = false
                    }

                }
                // The same rules as today apply, with the session tagged SessionType.TOMORROW
                // before it is handed to the listener.
                session.tomorrow?.let { tomorrow ->
                    findViewById<AvailabilitySlot>(ResourceIds.bookingTomorrow).apply {
                        isEnabled = true
                        date = tomorrow.date?.formatMedium()
                        if (!tomorrow.isBookingsDisabled && tomorrow.spacesAvailable > 0) {
                            isEnabled = true
                            price = "${this@with.resources.getString(StringResources.price_from, PriceFormatter.format(tomorrow.priceFrom, activity.currency))} "
                            currency = activity.currency
                            setOnClickListener {
                                clickListener.onSessionClick(tomorrow.apply { type = SessionType.TOMORROW }, activity.title)
                            }
                        } else {
                            isEnabled = false
                        }
                    }
                } ?: run {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingTomorrow).apply {
                        isEnabled = false
                    }

                }
                // Only whether other is present matters; its contents are not read. The price
                // comes from activity.price, and a click reports the whole activity through
                // onActivityClick rather than a session.
                session.other?.let {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingOther).apply {
                        isEnabled = true
                        price = this@with.resources.getString(StringResources.price_from, PriceFormatter.format(activity.price, activity.currency))
                        currency = activity.currency
                        setOnClickListener {
                            clickListener.onActivityClick(activity)
                        }
                    }
                } ?: run {
                    findViewById<AvailabilitySlot>(ResourceIds.bookingOther).apply {
                        isEnabled = false
                    }

                }
            }
        }
    }
}
