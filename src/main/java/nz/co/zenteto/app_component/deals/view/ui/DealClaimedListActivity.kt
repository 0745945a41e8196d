/*
 * Shows the claimed deals in a vertical list, backed by a DealListViewModel kept for this
 * activity. onCreate wires the RecyclerView and adapter and fills the header texts. It then
 * subscribes to claimedDealsPerPoi to refill the adapter and toggle an empty-state message, and to
 * messages to start each Intent it delivers, before calling loadDeals. Taps on a deal go back to
 * the view model through showDeal.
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
import nz.co.zenteto.deals.adapter.DealsPerPoiAdapter
import nz.co.zenteto.dealui.OnDealClickListener
import nz.co.zenteto.deals.viewmodel.DealListViewModel
import nz.co.zenteto.deals.viewmodel.DealListViewModelFactory
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

class DealClaimedListActivity: FinishFilterActivity(), OnDealClickListener {

    private lateinit var viewModel: DealListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_deal_new_list)

        // The factory's second argument is 0 here; PoiDealListActivity passes its poiId extra in
        // the same slot. ViewModelProviders keeps one instance per activity, so a recreated
        // activity gets the same view model back.
        viewModel = ViewModelProviders.of(this, DealListViewModelFactory(application, 0))
            .get(DealListViewModel::class.java)

        findViewById<RecyclerView>(R.id.lvDealList).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        val adapter = DealsPerPoiAdapter(this@DealClaimedListActivity)
        findViewById<RecyclerView>(R.id.lvDealList).adapter = adapter
        findViewById<RecyclerView>(R.id.lvDealList).disableItemAnimator()

        // deal_manage_info is used as a format string, and the app name fills its placeholder.
        findViewById<TextView>(R.id.tvDealManaged).text = String.format(resources.getString(R.string.deal_manage_info), resources.getString(
            R.string.app_name))
        findViewById<TextView>(R.id.tvDealListHeading).text = resources.getString(R.string.claimed_deals)

        viewModel.claimedDealsPerPoi.observe(this, Observer { dealList ->
            adapter.updateItems(dealList)
            // The adapter receives every list, including an empty one; the info text is shown only
            // when there are no deals and hidden otherwise, so it goes away once deals arrive.
            if (dealList.deals.isEmpty()) {
                findViewById<TextView>(R.id.tvDealInfo).setText(R.string.no_claimed_deals)
                findViewById<TextView>(R.id.tvDealInfo).visibility = View.VISIBLE
            }
            else {
                findViewById<TextView>(R.id.tvDealInfo).visibility = View.GONE
            }
        })

        viewModel.messages.observe(this, EventObserver {
            startActivity(it)
        })

        viewModel.loadDeals()
    }

    /**
     * The adapter was built with this activity as its OnDealClickListener, and the clicked deal is
     * handed straight to the view model.
     */
    override fun onDealClick(deal: Deal) {
        viewModel.showDeal(deal)
    }
}
