/*
 * Shows one tab page of a point of interest's bookings: accommodations and activities in one list,
 * optional Markdown terms and conditions, and a refresh button. The lifecycle order matters:
 * onAttach takes the host as the HeaderScrollListener, onCreate reads position and poi from the
 * arguments, onCreateView builds the view model for the poi id and observes it, onViewCreated
 * installs the list adapter, and onActivityCreated hooks up scrolling. The bookingsOverview state
 * drives the progress bar, error text and showOverview. List clicks go to the view model, which
 * answers with availability data, intents or fragments; IntentHandler and DatePickerLauncher act
 * on the last two.
 */
package nz.co.zenteto.app_component.profile.booking.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView
import io.noties.markwon.Markwon
import io.noties.markwon.movement.MovementMethodPlugin
import nz.co.zenteto.LayoutRes
import nz.co.zenteto.ColorRes
import nz.co.zenteto.ResourceIds
import nz.co.zenteto.StringResources
import nz.co.zenteto.app_component.profile.booking.viewmodel.BookingViewModel
import nz.co.zenteto.app_component.profile.booking.viewmodel.BookingViewModelFactory
import nz.co.zenteto.app_component.profile.booking.model.AccomodationBooking
import nz.co.zenteto.app_component.profile.booking.model.ActivityBooking
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityActivityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityType
import nz.co.zenteto.app_component.profile.booking.model.BookingsOverview
import nz.co.zenteto.app_component.profile.booking.model.SessionItem
import nz.co.zenteto.app_component.profile.booking.ui.activity.AccommodationBookingListener
import nz.co.zenteto.app_component.profile.booking.ui.activity.ActivityClickListener
import nz.co.zenteto.app_component.profile.booking.ui.adapter.BookingAdapter
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.common.collections.concat
import nz.co.zenteto.resource.Resource
import nz.co.zenteto.ui.HeaderScrollListener
import nz.co.zenteto.ui.NotifyingScrollView
import nz.co.zenteto.ui.ScrollablePage
import nz.co.zenteto.util.ColorHelper
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

/**
 * Acts as the scroll view's listener so its scrolling is reported to the host, and as a
 * ScrollablePage so the host can ask for a title and push a header offset.
 */
class PoiBookingFragment : Fragment(), NotifyingScrollView.OnScrollChangedListener, ScrollablePage {

    /**
     * Set in onCreateView; while it is null, setHeaderOffset does nothing.
     */
    private var scrollView: NotifyingScrollView? = null
    /**
     * Index of this page, reported to the host with every scroll so it knows which page moved.
     */
    private var position: Int = 0
    protected lateinit var poi: PointOfInterest
    /**
     * Set in onAttach; onCreateView and onScrolled use it with !!, so they rely on onAttach having
     * run.
     */
    private var interactionCallback: HeaderScrollListener? = null
    /**
     * Set in onCreateView only when the activity is non-null; the listeners and the refresh button
     * rely on that.
     */
    private lateinit var viewModel: BookingViewModel

    /**
     * A tap on an activity records the chosen booking, then loads its availability; on success the
     * loaded data goes to openActivityBooking, and on error the error text and a snackbar appear.
     */
    private val activityBookingListener = object : ActivityClickListener {
        override fun onActivityClick(booking: ActivityBooking) {
            viewModel.chooseActivityDate(booking)
            viewModel.getActivityAvailability(booking.availabilityId).observe(viewLifecycleOwner, Observer {
                // requireView would throw once the fragment is detached, so late results are
                // dropped here.
                if (!isAdded) return@Observer
                when (it.status) {
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).show()
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.VISIBLE
                        Snackbar.make(requireView().findViewById<LinearLayout>(ResourceIds.booking_accomodation_overview_wrapper), StringResources.error_something_went_wrong, Snackbar.LENGTH_SHORT).show()
                    }
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        // Relies on a SUCCESS result always carrying data; a null would throw
                        // here.
                        viewModel.openActivityBooking(it.data!!)
                    }
                }
            })
        }

        override fun onSessionClick(availability: SessionItem, name: String) {
            viewModel.openSession(availability, name)
        }

        override fun onActivityAction(booking: ActivityBooking) {
            viewModel.openGallery(booking.galleryLink)
        }


    }

    /**
     * Follows the activity listener: a row tap opens the gallery, the details action loads
     * availability and opens the booking, and a chosen availability goes to the view model along
     * with its name.
     */
    private val accomodationBookingListener = object : AccommodationBookingListener {

        override fun onBookingSelected(booking: AccomodationBooking) {
            viewModel.openGallery(booking.galleryLink)
        }

        override fun onBookingDetails(booking: AccomodationBooking) {
            viewModel.chooseAccommodationDate(booking)
            viewModel.getAvailability(booking.availabilityId).observe(viewLifecycleOwner, Observer {
                if (!isAdded) return@Observer
                when (it.status) {
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).show()
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.VISIBLE
                        Snackbar.make(requireView().findViewById<LinearLayout>(ResourceIds.booking_accomodation_overview_wrapper), StringResources.error_something_went_wrong, Snackbar.LENGTH_SHORT).show()
                    }
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        viewModel.openAccommodationBooking(it.data!!)
                    }

                }
            })
        }

        override fun onAvailabilitySelected(availability: AvailabilityType, name: String) {
            viewModel.openAvailability(availability, name)
        }
    }

    private fun showOverview(overview: BookingsOverview?) {
        // A null overview or one with no accommodations and no activities shows the "no booking"
        // message and empties the list.
        if (overview == null || (overview.accommodations.isEmpty() && overview.activities.isEmpty())) {
            requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.tvError).setText(StringResources.error_no_accomodation_booking)
            (requireView().findViewById<RecyclerView>(ResourceIds.booking_accomodation_type_wrapper).adapter as BookingAdapter)
                    .setData(emptyList())
            return
        }
        // Null or blank terms hide the panel. Otherwise the panel is collapsed with its buttons
        // and progress hidden, and the Markdown is shown in tvTandCInfo, with link styling from
        // ThemePlugin and clickable links from MovementMethodPlugin.
        if (overview.termsAndConditions.isNullOrBlank()) {
            requireView().findViewById<FrameLayout>(ResourceIds.expand_TandC).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialExpansionPanelView>(ResourceIds.expand_TandC)
                    .apply {
                        hideButtons()
                        displayProgress(false)
                        collapse()
                        Markwon.builder(context!!)
                                .usePlugin(ThemePlugin(this))
                                .usePlugin(MovementMethodPlugin.create())
                                .build()
                                .setMarkdown(requireView().findViewById<TextView>(ResourceIds.tvTandCInfo), overview.termsAndConditions!!)
                    }
        }
        (requireView().findViewById<RecyclerView>(ResourceIds.booking_accomodation_type_wrapper).adapter as BookingAdapter)
                .setData(concat(overview.accommodations, overview.activities))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside these with blocks, layoutManager and adapter refer to the RecyclerView's
        // properties, while this is the new manager or adapter.
        with(requireView().findViewById<RecyclerView>(ResourceIds.booking_accomodation_type_wrapper)) {
            with(LinearLayoutManager(activity)) {
                orientation = LinearLayoutManager.VERTICAL
                layoutManager = this
            }
            requireView().findViewById<RecyclerView>(ResourceIds.booking_accomodation_type_wrapper).disableItemAnimator()
            // showOverview casts the adapter to BookingAdapter, so it depends on this assignment.
            // LiveData only delivers once the view lifecycle has started, which is after
            // onViewCreated, so the adapter is in place before the first overview arrives.
            with(BookingAdapter(accomodationBookingListener, activityBookingListener)) {
                adapter = this
            }
            // Only asks the view model to reload; the bookingsOverview observer then shows
            // loading, error or the new data.
            requireView().findViewById<FloatingActionButton>(ResourceIds.refresh_fab).setOnClickListener {
                viewModel.refresh()
            }
        }
    }

    /**
     * Adds this page's position to the scroll values and passes them on to the host.
     */
    override fun onScrolled(who: ScrollView, l: Int, t: Int, oldl: Int, oldt: Int) { // Callback from observable scroll view
        interactionCallback!!.onScrollChanged(who, l, t, oldl, oldt, position)
    }

    /**
     * Returns an HTML font tag that wraps the bold, localized booking title in the secondary
     * color, given as the hex string from ColorHelper.
     */
    override fun getPageTitle(context: Context): String {
        return String.format("<font color='%s'><b>%s</b></font>", ColorHelper.getHexColor(context, ColorRes.secondaryColor), context.getString(StringResources.booking))
    }

    /**
     * The scroll position is the difference of the two offsets. For example, onCreateView with a
     * 200-high header at translationY -50 passes 150 and 200, so setScrollYx gets 50.
     */
    override fun setHeaderOffset(offsetMin: Int, offsetMax: Int) {
        val headerTranslation: Int = offsetMax - offsetMin
        scrollView?.let {
            it.setScrollYx(headerTranslation)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated (savedInstanceState)
        // scrollView was set in onCreateView, which runs before onActivityCreated, so the !! holds
        // in the normal lifecycle.
        scrollView!!.setOnScrollChangedListener (this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that is not a HeaderScrollListener fails at once with
        // ClassCastException.
        interactionCallback = if (context is HeaderScrollListener) {
            context
        } else {
            throw ClassCastException("$context must implement ScrollTabFragmentInteraction")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the arguments from newInstance: requireArguments throws when there are none,
        // getInt gives 0 for a missing position, and a missing poi throws on the !!.
        position = requireArguments().getInt("position")
        poi = requireArguments().getParcelable("poi")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(LayoutRes.fragment_poi_booking, container, false)
        scrollView = rootView.findViewById(ResourceIds.svContact)
        // Starts the page scrolled to match the header's current translation, so a new page lines
        // up with how far the header is already hidden.
        val maxHeight = interactionCallback!!.headerView.height.toFloat()
        val currentTranslation = interactionCallback!!.headerView.translationY
        setHeaderOffset((currentTranslation + maxHeight).toInt(), interactionCallback!!.headerView.height)
        // With no activity, no view model or observers are set up. The factory keys the view model
        // to the poi id, and scoping it to this fragment keeps it across configuration changes.
        activity?.let { a ->
            val factory = BookingViewModelFactory(a.application, poi.poiId)
            viewModel = ViewModelProviders.of(this, factory).get(BookingViewModel::class.java)
            // Loading shows the progress bar and hides the error text, error shows the view
            // model's message, and success passes the data to showOverview.
            viewModel.bookingsOverview.observe(viewLifecycleOwner, Observer {
                if (!isAdded) return@Observer
                when (it.status) {
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).show()
                        requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.GONE
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(ResourceIds.tvError).text = it.message
                    }
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.progress).hide()
                        requireView().findViewById<TextView>(ResourceIds.tvError).visibility = View.GONE
                        showOverview(it.data)
                    }
                }
            })
            // Intent and fragment events are wrapped in EventObserver, with IntentHandler and
            // DatePickerLauncher doing the work.
            viewModel.intents.observe(viewLifecycleOwner, EventObserver(IntentHandler(a, this)))
            viewModel.fragments.observe(viewLifecycleOwner, EventObserver(DatePickerLauncher(a)))

        }
        return rootView
    }

    companion object {

        /**
         * Packs position and poi into the arguments that onCreate reads; arguments are kept when
         * the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(position: Int, poi: PointOfInterest): Fragment {
            return PoiBookingFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putParcelable("poi", poi)
                }
            }
        }
    }
}
