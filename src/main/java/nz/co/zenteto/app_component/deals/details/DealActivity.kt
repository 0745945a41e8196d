/*
 * Shows one deal in a pager activity with info, terms and payment tabs, and runs the claim-and-pay
 * flow for it. onCreate takes the deal and any reservation from saved state, or else the deal from
 * the intent parcel, or else from the database by id, and fills the header, prices and distance
 * only if a deal was found. A claim goes from startClaim to ClaimManyVouchersFragment, then
 * onClaim, FetchDealTask and resultCallback, which keeps the reservation and starts
 * PaymentActivity with request code 1. onActivityResult then either hands the reservation to
 * SubmitOrderTask or takes in the returned deal and shows its vouchers. Each tab selection
 * schedules a delayed analytics event on a shared timer, which the next selection and onDestroy
 * cancel.
 */
package nz.co.zenteto.app_component.deals.details

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Timer
import java.util.TimerTask
import nz.co.zenteto.R
import nz.co.zenteto.app_component.deals.payment.ClaimManyVouchersFragment
import nz.co.zenteto.app_component.deals.payment.FetchDealTask
import nz.co.zenteto.app_component.deals.payment.PaymentActivity
import nz.co.zenteto.app_component.deals.payment.PaymentInfoFragment
import nz.co.zenteto.app_component.deals.payment.ReceiptDialogFragment
import nz.co.zenteto.app_component.deals.payment.Reservation
import nz.co.zenteto.app_component.deals.payment.SubmitOrderTask
import nz.co.zenteto.dao.DealDao
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter
import nz.co.zenteto.ui.ContentPagerAdapter
import nz.co.zenteto.ui.MessageDialogFragment
import nz.co.zenteto.ui.ParallaxHeaderPagerActivity
import nz.co.zenteto.ui.ScrollablePage
import nz.co.zenteto.util.ConnectivityHelper
import nz.co.zenteto.util.EventTracker
import nz.co.zenteto.util.result.Callback
import nz.co.zenteto.util.result.Result

/**
 * Shows a single deal with three tabs: the deal info, its terms and the
 * payment info.
 */
class DealActivity : ParallaxHeaderPagerActivity(), ClaimManyVouchersFragment.ClaimListener {

    /**
     * Stays null when no source yields a deal; the screen then keeps its no-deal message and the
     * buttons are never bound.
     */
    private var deal: Deal? = null
    /**
     * Replaced rather than reused on each tab change, because a cancelled java.util.Timer throws
     * IllegalStateException on schedule.
     */
    private var timer = Timer()
    /**
     * Set by resultCallback and saved with the instance state, so onActivityResult still has it
     * after the activity is recreated.
     */
    private var reservation: Reservation? = null
    private lateinit var dealButton: Button
    private lateinit var voucherButton: Button
    private lateinit var loadingIndicator: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_deal)
        super.onCreate(savedInstanceState)
        val dealDao = DealDao(this)

        // Read the deal data from the saved state, the intent extras, the database
        if (savedInstanceState != null) {
            // A reservation is only restored from saved state; a fresh launch starts without one.
            if (savedInstanceState.containsKey(DEAL)) {
                deal = savedInstanceState.getParcelable(DEAL)
            }
            if (savedInstanceState.containsKey(RESERVATION)) {
                reservation = savedInstanceState.getParcelable(RESERVATION)
            }
        } else {
            // Sets the class loader the extras use, so the Deal parcel can be read back from the
            // intent.
            intent.setExtrasClassLoader(Deal::class.java!!.getClassLoader())
            deal = intent.getParcelableExtra("deal")
        }
        if (deal == null) {
            // Runs whenever the earlier sources gave null, restored state included, using the id
            // from the launching intent; a missing extra passes 0.
            deal = dealDao.findById(intent.getLongExtra("dealId", 0))
        }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        val toolbarIcon = toolbar.findViewById<View>(R.id.toolbarIcon)
        toolbarIcon.setVisibility(View.GONE)
        val toolbarTitle = toolbar.findViewById<View>(R.id.toolbarTitle) as TextView
        toolbarTitle.text = ""

        // Any failure while tinting the arrow is swallowed, so the rest of the setup still runs.
        try {
            // Tint the back arrow and put it on the action bar
            val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
            upArrow?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.MULTIPLY))
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        } catch (e: Exception) {
            // Ignore the exception
        }

        // Starts in the no-deal state; the block below switches the views over only when a deal is
        // present.
        findViewById<TextView>(R.id.tvNoDealInfo).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.frame_container).visibility = View.GONE
        loadingIndicator = findViewById<ProgressBar>(R.id.pbLoading)

        if (deal != null) {
            findViewById<TextView>(R.id.tvNoDealInfo).visibility = View.GONE
            findViewById<FrameLayout>(R.id.frame_container).visibility = View.VISIBLE
            setHeaderTitle(deal!!.title)
            setupPager(TabAdapter(supportFragmentManager))
            val tvPrice = findViewById<TextView>(R.id.tvPrice)
            tvPrice.text = deal!!.discountPrice
            (findViewById<TextView>(R.id.tvPriceOriginal) as TextView).apply {
                // Adds strike-through to the existing paint flags, so the original price shows as
                // crossed out next to the discount price.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                text = deal!!.originalPrice
            }

            val poi = deal!!.getPoi(this)
            if (poi != null) {
                val formatter = DistanceFormatter(this, poi)

                Glide.with(this).load(poi.imageUrl).placeholder(poi.getMainCategory(this).categoryIcon).into(headerImage)
                val distance = findViewById<View>(R.id.tvDistance) as TextView
                // A first text is set with a null location; DistanceListener replaces it once the
                // last known location arrives.
                distance.text = formatter.formatDistanceShort(null)
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                // lastLocation can succeed with a null Location, which is passed on to the
                // formatter as is.
                fusedLocationClient.lastLocation.addOnSuccessListener(DistanceListener(formatter, this))
            }
            dealButton = findViewById<Button>(R.id.btBookNow) as Button
            dealButton.setOnClickListener { startClaim() }
            voucherButton = findViewById<Button>(R.id.btViewVouchers) as Button

            // A deal that already has vouchers shows the voucher button instead of the booking
            // button.
            if (deal!!.hasVouchers()) {
                voucherButton.visibility = View.VISIBLE
                dealButton.visibility = View.GONE
            }
            voucherButton.setOnClickListener { showVoucherDialog() }
            val pricesIn = findViewById<View>(R.id.tvPriceIn) as TextView
            pricesIn.text = String.format(getString(R.string.prices_in), deal!!.currency)
            // Shrink the header's scroll range by 50dp
            maxTranslation -= TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics)
            // The origin extra may be absent, in which case null is logged as the origin.
            EventTracker.logPoiEvent(this, "deal_shown", intent.getStringExtra("origin"), deal!!, deal!!.language)
            val firebaseAnalytics = Firebase.analytics
            val bParams = ParametersBuilder()
            bParams.param("category", "deals")
            bParams.param("deal_name", deal!!.title)
            // The numeric price is taken from discountedPrice as a Double, while the label above
            // shows discountPrice.
            bParams.param("deal_price", deal!!.discountedPrice.toDouble())
            if (poi != null) {
                bParams.param("poi_name", poi.name)
                // poi_location is only added when the locality is non-null.
                if (poi.getLocality() != null) {
                    bParams.param("poi_location", poi.getLocality())
                }
                bParams.param("poi_category", poi.getMainCategory(this).displayFull)
            }
            firebaseAnalytics.logEvent("deal_shown", bParams.bundle)
        }
    }

    /**
     * Declared inner so it reads the activity's deal when it is built, which onCreate does only
     * after a deal was found.
     */
    inner class TabAdapter(fm: FragmentManager) : ContentPagerAdapter(fm, this@DealActivity) {
        init {
            // The page order must match the positions 0, 1 and 2 that onPageSelected maps to event
            // names.
            pages.add(DealInfoFragment.newInstance(0, deal) as ScrollablePage)
            pages.add(DealTermsFragment.newInstance(1, deal) as ScrollablePage)
            pages.add(PaymentInfoFragment.newInstance(2, deal) as ScrollablePage)
        }
    }

    /**
     * Cancels a pending tab event so it cannot fire after the activity is gone; purge drops the
     * cancelled tasks.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        timer.purge()
    }

    /**
     * Debounces tab analytics: an event is logged only if the tab stays selected for 1000 ms.
     * Moving from tab 1 to tab 2 within half a second cancels the first task, so only
     * deal_payment_info_shown is logged.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        timer.cancel()
        timer.purge()
        val eventName = when (position) {
            0 -> "deal_info_shown"
            1 -> "deal_terms_shown"
            2 -> "deal_payment_info_shown"
            else -> "deal_tab_unknown"
        }
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The local copy allows the smart cast; it reads the deal when the task fires on
                // the timer thread, not when it was scheduled.
                val deal = deal
                if (deal != null) {
                    EventTracker.logPoiEvent(this@DealActivity, eventName, null, deal, deal.language)
                    val firebaseAnalytics = Firebase.analytics
                    val bParams = ParametersBuilder()
                    bParams.param("category", "deals")
                    bParams.param("deal_name", deal.title)
                    bParams.param("deal_price", deal.discountedPrice.toDouble())
                    firebaseAnalytics.logEvent(eventName, bParams.bundle)
                }
            }
        }, 1000)
    }

    override fun onClaim(dialog: DialogFragment, selection: String) {
        // The dialog's selection is parsed as the number of vouchers; a non-numeric string throws
        // NumberFormatException.
        val numberOfVouchers = java.lang.Long.parseLong(selection)
        val task = FetchDealTask(this, resultCallback).apply {
            // The fetch runs only with a deal, passing its id, its productId and the voucher
            // count.
            deal?.also { execute(it.id, it.productId, numberOfVouchers) }
        }

        // Stays visible until resultCallback hides it.
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null values are stored too, so containsKey is true on restore and getParcelable gives
        // back null.
        outState.putParcelable(DEAL, deal)
        outState.putParcelable(RESERVATION, reservation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the PaymentActivity launch made by resultCallback.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                // Any result other than OK, a cancel included, passes the held reservation to
                // SubmitOrderTask; nothing is sent when there is none.
                reservation?.let { SubmitOrderTask(this).execute(it) }
            } else {
                // On OK the deal returned by payment replaces the current one before the screen
                // switches to voucher mode and opens the receipt.
                deal = data!!.getParcelableExtra("deal")
                voucherButton.visibility = View.VISIBLE
                dealButton.visibility = View.GONE
                showVoucherDialog()
            }
        }
    }

    /**
     * Receives FetchDealTask's result and hides the spinner first on every outcome. Success needs
     * a non-null value, which is cast to Reservation and throws ClassCastException for any other
     * type. Any failure shows claim_error with the result's message.
     */
    private val resultCallback = object : Callback {
        override fun <E> onResult(result: Result<E>) {
            loadingIndicator.visibility = View.GONE
            if (result.isSuccess && result.value != null) {
                this@DealActivity.reservation = result.value as Reservation
                val intent = Intent(this@DealActivity, PaymentActivity::class.java)
                intent.putExtra("reservation", reservation)
                intent.putExtra("deal", deal)
                startActivityForResult(intent, 1)
            } else {
                showMessage(resources.getString(R.string.claim_error), result.message)
            }
        }
    }

    /**
     * The current deal goes into the fragment's arguments, which the fragment keeps when it is
     * recreated.
     */
    private fun showVoucherDialog() {
        val arg = Bundle()
        arg.putParcelable(ReceiptDialogFragment.DEAL_ARG, deal)
        ReceiptDialogFragment().apply {
            arguments = arg
            show(supportFragmentManager, "VoucherInfoDialog")
        }
    }

    /**
     * Connectivity is checked before the claim dialog opens; when offline, only a message is shown
     * and no claim starts.
     */
    private fun startClaim() {
        if (ConnectivityHelper.isConnected(this)) {
            val fragment = ClaimManyVouchersFragment.newInstance(deal)
            fragment.show(supportFragmentManager, "ClaimDealDialog")
        } else {
            val title = resources.getString(R.string.no_connectivity)
            val text = resources.getString(R.string.no_connectivity_details)
            showMessage(title, text)
        }
    }

    private fun showMessage(title: String, text: String) {
        MessageDialogFragment.showMessageDialog(supportFragmentManager, title, text)
    }

    /**
     * Looks up the distance view at callback time and rewrites it using the device location.
     */
    private class DistanceListener(private val formatter: DistanceFormatter,
                                   private val activity: DealActivity) : OnSuccessListener<Location> {

        override fun onSuccess(location: Location?) {
            val distance = activity.findViewById<View>(R.id.tvDistance) as TextView
            distance.text = formatter.formatDistanceShort(location)
        }
    }

    companion object {

        /**
         * Bundle keys for the saved deal and reservation, read back in onCreate.
         */
        private const val DEAL = "DEAL"
        private const val RESERVATION = "RESERVATION"
    }
}
