/*
 * Tab fragment showing the dealsPerPoi list from a DealListViewModel. onCreateView inflates the
 * same layout the deal list activities use. onViewCreated then builds the view model, wires the
 * RecyclerView and adapter, sets the header texts and attaches DealListObserver, which refills the
 * list and toggles an empty-state message. Intents arriving on messages are started as activities,
 * deal taps are forwarded to showDeal, and hide and show changes of the tab are reported through
 * setHidden.
 */
package nz.co.zenteto.app_component.deals.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nz.co.zenteto.R
import nz.co.zenteto.app_component.navigation.tabs.BaseTabFragment
import nz.co.zenteto.deals.model.DealsPerPoiListDDM
import nz.co.zenteto.deals.adapter.DealsPerPoiAdapter
import nz.co.zenteto.dealui.OnDealClickListener
import nz.co.zenteto.deals.viewmodel.DealListViewModel
import nz.co.zenteto.deals.viewmodel.DealListViewModelFactory
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.util.event.EventObserver
import nz.co.zenteto.util.recycler.disableItemAnimator

class DealListFragment : BaseTabFragment(), OnDealClickListener {
    private lateinit var viewModel: DealListViewModel

    /**
     * This needs viewModel to have been set in onViewCreated already; reading the lateinit field
     * before that throws.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        viewModel.setHidden(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup runs only while the fragment has an activity; if it has none, viewModel stays
        // unset.
        activity?.let { context ->
            viewModel = ViewModelProviders.of(this, DealListViewModelFactory(requireActivity().application, 0))
                .get(DealListViewModel::class.java)

            requireView().findViewById<RecyclerView>(R.id.lvDealList).layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
            val adapter = DealsPerPoiAdapter(this@DealListFragment)
            requireView().findViewById<RecyclerView>(R.id.lvDealList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.lvDealList).disableItemAnimator()

            // The fragment itself, not its view lifecycle, is the lifecycle owner for this
            // observer and the messages observer.
            viewModel.dealsPerPoi.observe(this, DealListObserver(adapter, this))

            viewModel.messages.observe(this, EventObserver { startActivity(it) })
            // The app name is substituted into the deal_manage_info format string, as in the
            // activities.
            requireView().findViewById<TextView>(R.id.tvDealManaged).text = String.format(resources.getString(nz.co.zenteto.R.string.deal_manage_info), resources.getString(
                nz.co.zenteto.R.string.app_name))
            requireView().findViewById<TextView>(R.id.tvDealListHeading).text = resources.getString(R.string.deals_near_you)
        }
    }

    override fun onDealClick(deal: Deal) {
        viewModel.showDeal(deal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_deal_new_list, container, false)

    /**
     * This named observer keeps the adapter and the fragment. It looks up tvDealInfo through
     * requireView on every change, so it must only fire while the fragment has a view.
     */
    private class DealListObserver(
        private val adapter: DealsPerPoiAdapter,
        private val fragment: DealListFragment
    ): Observer<DealsPerPoiListDDM> {

        override fun onChanged(dealList: DealsPerPoiListDDM) {
            adapter.updateItems(dealList)
            // If the list is empty, no_current_deals is shown in tvDealInfo. Otherwise the text is
            // hidden, so it disappears again once deals arrive.
            if (dealList.deals.isEmpty()) {
                fragment.requireView().findViewById<TextView>(R.id.tvDealInfo).text = fragment.getString(R.string.no_current_deals)
                fragment.requireView().findViewById<TextView>(R.id.tvDealInfo).visibility = View.VISIBLE
            }
            else {
                fragment.requireView().findViewById<TextView>(R.id.tvDealInfo).visibility = View.GONE
            }
        }

    }
}
