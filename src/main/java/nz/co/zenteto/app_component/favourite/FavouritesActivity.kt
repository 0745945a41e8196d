/*
 * Shows the favourites screen as a vertical list of POIs fed by FavouriteViewModel. The view model
 * is obtained before the layout and list are set up, so that the observers attached at the end can
 * read from it. Each list update refreshes the adapter and the empty-state text. Each POI tap is
 * passed to the view model, and the PoiActivityIntent it emits on poiEvents is started here.
 */
package nz.co.zenteto.app_component.favourite

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import nz.co.zenteto.FinishFilterActivity
import nz.co.zenteto.LayoutRes
import nz.co.zenteto.R
import nz.co.zenteto.app_component.favourite.viewmodel.FavouriteViewModel
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.poi.adapter.PoiListAdapter
import nz.co.zenteto.recommendation.list.PoiClickListener
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

/**
 * Interact with {@link FavouriteViewModel}
 * Receive favourite POIs from view model
 */
class FavouritesActivity : FinishFilterActivity(), PoiClickListener {

    private lateinit var viewModel: FavouriteViewModel

    override fun onPoiClicked(pointOfInterest: PointOfInterest) {
        viewModel.addFavourite(pointOfInterest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity by ViewModelProviders, so onPoiClicked relies on this assignment
        // having run before any row can be tapped.
        viewModel = ViewModelProviders.of(this).get(FavouriteViewModel::class.java)
        setContentView(LayoutRes.fragment_favourites)

        findViewById<RecyclerView>(R.id.lvPoiList).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        val adapter = PoiListAdapter(this)
        findViewById<RecyclerView>(R.id.lvPoiList).adapter = adapter
        findViewById<RecyclerView>(R.id.lvPoiList).disableItemAnimator()
        viewModel.favouritePois.observe(this, Observer {
            // The info text shows only for an empty poiList: zero POIs makes it VISIBLE, and one
            // or more makes it GONE.
            findViewById<TextView>(R.id.tvInfo).visibility = if (it.poiList.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitDisplayData(it)
        })

        // Each event from the view model becomes a startActivity call with the PoiActivityIntent
        // it wraps.
        viewModel.poiEvents.observe(this, EventObserver {
            startActivity(it)
        })
    }
}
