/*
 * Binds a list of deals to a row holding a ViewPager2 with a TabLayout that tracks its pages. Each
 * bind builds a new DealListAdapter and fills it with the deals and the parent adapter's location.
 * It then replaces the tab mediator so the tabs follow the new pager adapter.
 */
package nz.co.zenteto.dealui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import nz.co.zenteto.R
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.deals.model.DealListModel
import nz.co.zenteto.deals.adapter.DealListAdapter
import nz.co.zenteto.deals.adapter.DealsPerPoiAdapter

class DealsPagerViewHolder(view: View, private val parentAdapter: DealsPerPoiAdapter) : RecyclerView.ViewHolder(view)
{
  companion object
  {
    fun getLayoutRes(): Int {
      return R.layout.row_deals_pager
    }
  }

  private var tabMediator: TabLayoutMediator? = null

  fun bind(deals: List<Deal>, listener: OnDealClickListener)
  {
    val adapter = DealListAdapter(listener)
    this.itemView.findViewById<ViewPager2>(R.id.dealsPager).adapter = adapter

    adapter.updateDeals(DealListModel(deals, this.parentAdapter.location))

    // The previous mediator is detached before the new one attaches, so a recycled row is linked
    // only to its current pager.
    tabMediator?.detach()
    tabMediator = TabLayoutMediator(
        itemView.findViewById<TabLayout>(R.id.into_tab_layout),
        itemView.findViewById<ViewPager2>(R.id.dealsPager),
        EmptyTabConfigurator).also { it.attach() }
  }
}
