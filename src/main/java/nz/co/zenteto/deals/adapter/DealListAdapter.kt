/*
 * Shows a list of deals as rows and updates them through DiffUtil rather than a full refresh.
 * Callers pass a DealListModel to updateDeals. That call diffs the old deals and location against
 * the new ones, replaces the backing list, then dispatches the changes. Rows can sit inside a
 * ViewPager2, and in that case they are sized to fill the page.
 */
package nz.co.zenteto.deals.adapter

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import nz.co.zenteto.LayoutRes
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.deals.model.DealListModel
import nz.co.zenteto.diffcallbacks.DealDiffCallback
import nz.co.zenteto.dealui.DealViewHolder
import nz.co.zenteto.dealui.OnDealClickListener

class DealListAdapter(private val dealCardListener: OnDealClickListener) : RecyclerView.Adapter<DealViewHolder>() {

    /**
     * The adapter owns this list, and only updateDeals changes it.
     */
    private val deals = ArrayList<Deal>()

    /**
     * This is the location from the last update; outside code can read it but only updateDeals
     * sets it.
     */
    var location: Location? = null
        private set

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holder.bind(deals[position], dealCardListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.row_deal, parent, false)

        (parent.parent as? ViewPager2)?.let {
            view.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        // Empty listener so the row consumes clicks
        view.setOnClickListener { }

        return DealViewHolder(view, this)
    }

    fun updateDeals(dealListDDM: DealListModel) {
        // The callback is given the live list before it is cleared. calculateDiff reads it
        // synchronously, so it sees the old items. If the list were cleared first, old and new
        // would both be the new list.
        val diffCallback = DealDiffCallback(deals, dealListDDM.deals, location, dealListDDM.location)
        location = dealListDDM.location
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        deals.clear()
        deals.addAll(dealListDDM.deals)

        // Dispatch comes after the list is replaced, so the change counts match getItemCount.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = deals.size
}
