/*
 * Shows the recommended POI list and passes user actions to RecommendationsViewModel. onCreateView
 * inflates the layout. onViewCreated then gets the view model and wires a vertical RecyclerView to
 * a PoiListAdapter that reports clicks back to this fragment. It also subscribes to three
 * view-model streams with the view's lifecycle owner: recommended POIs go to the adapter,
 * navigation intents are started, and a false permission flag shows a snackbar linking to app
 * settings. Row clicks and hidden-state changes are forwarded to the view model, so they depend on
 * onViewCreated having run first.
 */
package nz.co.zenteto.recommendation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import nz.co.zenteto.R
import nz.co.zenteto.app_component.navigation.tabs.BaseTabFragment
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.poi.adapter.PoiListAdapter
import nz.co.zenteto.recommendation.list.PoiClickListener
import nz.co.zenteto.recommendation.viewmodel.RecommendationsViewModel
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

class RecommendationFragment : BaseTabFragment(), PoiClickListener {

    /**
     * Set only in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RecommendationsViewModel

    override fun onPoiClicked(pointOfInterest: PointOfInterest) {
        viewModel.openPoiProfile(pointOfInterest)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The hidden flag is passed through unchanged, so true means the tab was just hidden.
        viewModel.onLocationStatusChanged(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an attached activity nothing is set up. The captured activity is later used for
        // the layout manager and the package name in the settings intent.
        val activity = activity ?: return

        // Scoped to the fragment rather than its view, so the same view model is returned when the
        // view is recreated.
        viewModel = ViewModelProviders.of(this).get(RecommendationsViewModel::class.java)

        view.findViewById<RecyclerView>(R.id.lvRecommendations).run {
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = RecyclerView.VERTICAL
            }

            val poiListAdapter = PoiListAdapter(this@RecommendationFragment)
            adapter = poiListAdapter

            disableItemAnimator()

            // Tied to the view lifecycle, so updates stop once the view is destroyed and are not
            // sent to a discarded adapter.
            viewModel.recommendedPois.observe(viewLifecycleOwner, Observer { pois ->
                poiListAdapter.submitDisplayData(pois)
            })
        }

        viewModel.navigationEvent.observe(
            viewLifecycleOwner,
            EventObserver { intent ->
                startActivity(intent)
            })

        // Only a false value shows the hint. LENGTH_INDEFINITE keeps it on screen until it is
        // dismissed or replaced.
        viewModel.flagEvent.observe(viewLifecycleOwner, EventObserver { hasPermission ->
            if (!hasPermission) {
                // Offer a shortcut to the app's system settings
                Snackbar.make(
                    view.findViewById(R.id.layoutWrapper),
                    R.string.location_permission_hint,
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    setAction(R.string.settings) {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // Opens the system settings screen in its own task rather than on top
                            // of this app's back stack.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // A URI of the form package:<name> selects this app's details page.
                            data = Uri.fromParts("package", activity.packageName, null)
                        })
                    }
                }.show()
            }
        })
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_recommendation, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
