/*
 * Shows one deal on a page of a pager with a shared scrolling header: its description, its promo
 * lines, a live countdown to expiry, buttons for the point of interest's profile and map
 * directions, and an optional TripAdvisor summary. newInstance packs the page position and deal
 * into the arguments, which onCreate reads back. onAttach stores the host as the
 * HeaderScrollListener, and onActivityCreated registers this fragment for svMain scroll events,
 * which onScrolled passes on to the host tagged with the position. onViewCreated fills the views
 * and starts the TripAdvisor lookup, whose answer arrives in onResult. onStart starts the
 * countdown and onStop cancels it.
 */
package nz.co.zenteto.app_component.deals.details

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import java.util.Date
import java.util.concurrent.TimeUnit

import nz.co.zenteto.R
import nz.co.zenteto.app_component.profile.ProfileActivity
import nz.co.zenteto.app_component.profile.tripadvisor.TripAdvisorSummary
import nz.co.zenteto.app_component.profile.tripadvisor.TripAdvisorTask
import nz.co.zenteto.dao.PoiDao2
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.ui.HeaderScrollListener
import nz.co.zenteto.ui.NotifyingScrollView
import nz.co.zenteto.ui.ScrollablePage
import nz.co.zenteto.util.EventTracker
import nz.co.zenteto.util.GeoIntents
import nz.co.zenteto.util.IntentUtils
import nz.co.zenteto.util.result.Callback
import nz.co.zenteto.util.result.Result

class DealInfoFragment : Fragment(), NotifyingScrollView.OnScrollChangedListener, ScrollablePage, Callback {

    /**
     * Index of this page in the pager, sent with every scroll event so the host knows which page
     * moved.
     */
    private var position: Int = 0
    private var deal: Deal? = null
    /**
     * Recreated on each onStart and cancelled in onStop, so it ticks only while the fragment is
     * started.
     */
    private var expiryTimer: CountDownTimer? = null

    /**
     * The host activity, set in onAttach; onScrolled dereferences it with !!, so scroll events
     * must not arrive before attach.
     */
    private var scrollTabListener: HeaderScrollListener? = null
    private lateinit var mContext: Context

    companion object {
        /**
         * The keys "position" and "deal" must match the ones onCreate reads back.
         */
        fun newInstance(position: Int, deal: Deal?): Fragment {
            val fragment = DealInfoFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putParcelable("deal", deal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Ticks once a minute until the deal's end; onFinish calls onTick(0) so the expired state is
     * always drawn at the end.
     */
    private fun startExpiryCountdown(millisUntilFinished: Long) {
        val interval: Long = 60 * 1000 // 1min

        expiryTimer = object : CountDownTimer(millisUntilFinished, interval) {

            override fun onTick(millisUntilFinished: Long) {
                // Splits the remaining time into whole days, then the leftover hours and minutes;
                // e.g. 98,400,000 ms gives 1 day, 27 - 24 = 3 hours, 1640 - (1440 + 180) = 20
                // minutes.
                val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(days)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        (TimeUnit.DAYS.toMinutes(days) + TimeUnit.HOURS.toMinutes(hours))

                // Reached through onFinish; a deal already past its end gets a non-positive
                // duration from onStart, which CountDownTimer finishes at once, so it also ends
                // here.
                if (millisUntilFinished <= 0) {
                    requireView().findViewById<TextView>(R.id.tvExpiry).setBackgroundColor(ContextCompat.getColor(mContext, R.color.warning_light))
                    requireView().findViewById<TextView>(R.id.tvExpiryOn).setText(R.string.deal_expired)
                    requireView().findViewById<TextView>(R.id.tvExpiryOnTime).visibility = View.GONE
                    return
                }

                // Text for all three units is built first, and the rule below blanks the units not
                // shown.
                var daysText = resources.getQuantityString(R.plurals.plural_days, days.toInt(), days).uppercase()
                var hoursText = resources.getQuantityString(R.plurals.plurals_hour, hours.toInt(), hours).uppercase()
                val minutesString = resources.getQuantityString(R.plurals.plural_minutes, minutes.toInt(), minutes).uppercase()
                var mineutsText = ""

                // Two or more days: days only; one day: days and hours; less than a day: hours and minutes
                if (days >= 2) hoursText = ""
                else if (days != 1.toLong()) {
                    if (days < 1) daysText = ""
                    mineutsText = minutesString
                }

                // The format takes days, hours and minutes in that order; blank strings drop a
                // unit, and the result is rendered as HTML.
                requireView().findViewById<TextView>(R.id.tvExpiryOnTime).text = HtmlCompat.fromHtml(getString(R.string.deal_expires_time, daysText, hoursText, mineutsText), HtmlCompat.FROM_HTML_MODE_LEGACY)

                // With less than an hour left, the expiry banner turns to the warning colour while
                // the ticks go on.
                if (days <= 0 && hours < 1)
                    requireView().findViewById<TextView>(R.id.tvExpiry).setBackgroundColor(ContextCompat.getColor(mContext, R.color.warning_light))

            }

            override fun onFinish() {
                onTick(0)
            }
        }.start()
    }

    override fun onStart() {
        super.onStart()
        // Relies on onCreate having set deal from the arguments; a null deal throws here. Deals
        // with no end, or marked unlimited, hide the expiry banner.
        if (deal!!.endsAt != null && !deal!!.isUnlimited) {
            val currentTime = Date()
            // Remaining time is measured from now on each start, so the countdown is correct after
            // the page returns from the background.
            startExpiryCountdown(deal!!.endsAt.time - currentTime.time)
            requireView().findViewById<TextView>(R.id.tvExpiry).visibility = View.VISIBLE
        } else requireView().findViewById<TextView>(R.id.tvExpiry).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Stops ticks from touching the views while the fragment is stopped.
        expiryTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Local copy so the null check smart-casts.
        val deal = this.deal
        if (deal != null) {
            requireView().findViewById<View>(R.id.wrapperDirections).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvDescription).text = deal.description

            // If no POI is found for deal.poiId, the view-POI and directions buttons get no click
            // listener.
            val point = PoiDao2(activity).getPoi(deal.poiId)
            if (point != null) {
                requireView().findViewById<View>(R.id.btViewPoi).setOnClickListener(PoiClickListener(point, this))
                if (point.isShowTripAdvisor) {
                    // This fragment is the Callback, so the task's outcome comes back through
                    // onResult.
                    TripAdvisorTask(mContext, this).execute(point.poiId2)
                }
                requireView().findViewById<View>(R.id.btDirections).setOnClickListener(DirectionsClickListener(point, this))
            }

            val promoLines = deal.promoLines
            // Promo lines show only for limited deals with non-empty text; otherwise their whole
            // wrapper is hidden.
            if (!deal.isUnlimited && promoLines != null && promoLines.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvPromotion).text = deal.promoLines
            } else {
                requireView().findViewById<View>(R.id.wrapperPromo).visibility = View.GONE
            }
        }
    }

    /**
     * Only a success changes anything; on failure the TripAdvisor wrapper keeps its layout
     * visibility.
     */
    override fun <E : Any?> onResult(result: Result<E>) {
        if (result.isSuccess) {
            if (isAdded) { // Skip if the fragment was detached while the task was running
                requireView().findViewById<View>(R.id.wrapperTripAdvisor).visibility = View.VISIBLE
                // The cast assumes the task delivers a TripAdvisorSummary.
                val review = result.value as TripAdvisorSummary

                requireView().findViewById<TextView>(R.id.tvReviewBased).text = String.format(resources.getString(R.string.tripadvisor_review_overall), review.totalReviews)
                requireView().findViewById<TextView>(R.id.tvReviewBased).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = GeoIntents.parseUri(review.reviewUrl)
                        IntentUtils.startActivityOrWarn(activity!!, intent)
                    }
                })
                Glide.with(mContext).load(review.ratingImageUrl).into(requireView().findViewById<ImageView>(R.id.ivRating))
            }
        }
    }

    /**
     * Logs a directions event, then opens a directions URI aimed at the Google Maps activity. If
     * that app is missing, startActivity throws ActivityNotFoundException and a warning toast is
     * shown.
     */
    private class DirectionsClickListener constructor(private val poi: PointOfInterest, private val fragment: DealInfoFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                EventTracker.logEventWithPoi(fragment.mContext, "profile_directions", null, poi.poiId2, null)
                val intent = Intent(Intent.ACTION_VIEW, GeoIntents.directionsUri(poi.latitude, poi.longitude, poi.name))
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                fragment.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val toast = Toast.makeText(fragment.activity, "Can't open directions. GoogleMaps application not found.", Toast.LENGTH_LONG)
                // The toast's view can be null, hence the safe call before tinting.
                toast.view?.setBackgroundColor(ContextCompat.getColor(fragment.mContext, R.color.warning_light))
                toast.show()
            }
        }
    }

    /**
     * Opens the POI profile and passes "deal" as the origin.
     */
    private class PoiClickListener constructor(private val poi: PointOfInterest, private val fragment: DealInfoFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(fragment.activity, ProfileActivity::class.java)
            intent.putExtra("poiId", poi.poiId2)
            intent.putExtra("origin", "deal")
            fragment.startActivity(intent)
        }
    }

    override fun onScrolled(scrollView: ScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
        // Adds this page's position so the host can tell which page's scroll moved the header.
        scrollTabListener!!.onScrollChanged(scrollView, x, y, oldx, oldy, position)
    }

    override fun getPageTitle(context: Context): String {
        return context.getString(R.string.deal_info)
    }

    override fun setHeaderOffset(currentOffset: Int, maxOffset: Int) {
        // Scrolls the content by how far the header has collapsed; e.g. maxOffset 300 and
        // currentOffset 100 give 200.
        requireView().findViewById<NotifyingScrollView>(R.id.svMain).setScrollYx(maxOffset - currentOffset)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered once the view exists; onScrolled then relies on scrollTabListener, which
        // onAttach has already set.
        requireView().findViewById<NotifyingScrollView>(R.id.svMain).setOnScrollChangedListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host must implement HeaderScrollListener; a failed cast is rethrown with a message
        // stating that requirement.
        scrollTabListener = try {
            context as HeaderScrollListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement ScrollTabFragmentInteraction")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the fragment was built through newInstance; without arguments the !! throws.
        position = arguments!!.getInt("position")
        deal = arguments!!.getParcelable("deal")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deal_info, container, false)
    }
}
