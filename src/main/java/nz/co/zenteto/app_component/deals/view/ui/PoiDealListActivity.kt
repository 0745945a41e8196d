/*
 * Shows the deals for the poi whose id arrives as the "poiId" Intent extra. onCreate passes that
 * id to DealListViewModelFactory, wires a DealListAdapter and hides the list heading. It then
 * observes dealsInRange through PoiDealsObserver, which hands each DealListModel to the adapter.
 * Intents on messages are started as activities, taps go to showDeal, and refreshDealsForPoi is
 * called last.
 */
package nz.co.zenteto.app_component.deals.view.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nz.co.zenteto.FinishFilterActivity
import nz.co.zenteto.R
import nz.co.zenteto.deals.model.DealListModel
import nz.co.zenteto.deals.adapter.DealListAdapter
import nz.co.zenteto.dealui.OnDealClickListener
import nz.co.zenteto.deals.viewmodel.DealListViewModel
import nz.co.zenteto.deals.viewmodel.DealListViewModelFactory
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

class PoiDealListActivity: FinishFilterActivity(), OnDealClickListener {

    private lateinit var viewModel: DealListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_deal_new_list)

        // A missing extra yields 0, which is passed to the factory unchanged.
        val poiId = intent.getLongExtra("poiId", 0)

        // The id is bound into the view model when the factory creates it. Later calls on the same
        // activity reuse that instance.
        viewModel = ViewModelProviders.of(this, DealListViewModelFactory(application, poiId))
            .get(DealListViewModel::class.java)

        findViewById<RecyclerView>(R.id.lvDealList).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        val adapter = DealListAdapter(this@PoiDealListActivity)
        findViewById<RecyclerView>(R.id.lvDealList).adapter = adapter
        findViewById<RecyclerView>(R.id.lvDealList).disableItemAnimator()

        findViewById<TextView>(R.id.tvDealManaged).text = String.format(resources.getString(R.string.deal_manage_info), resources.getString(
            R.string.app_name))
        // The heading is hidden here, unlike the other two screens, which fill it with their own
        // title.
        findViewById<TextView>(R.id.tvDealListHeading).visibility = View.GONE
        viewModel.dealsInRange.observe(this, PoiDealsObserver(adapter))

        viewModel.messages.observe(this, EventObserver {
            startActivity(it)
        })

        viewModel.refreshDealsForPoi()
    }

    override fun onDealClick(deal: Deal) {
        viewModel.showDeal(deal)
    }

    private class PoiDealsObserver(
        private val adapter: DealListAdapter
    ): Observer<DealListModel> {

        /**
         * tvDealInfo is never touched here, so an empty list shows no message and the text keeps
         * the visibility the layout gives it.
         */
        override fun onChanged(dealList: DealListModel) {
            adapter.updateDeals(dealList)
        }

    }
}
