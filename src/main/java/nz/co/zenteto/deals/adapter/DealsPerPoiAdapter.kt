/*
 * Shows one row per POI, and each row binds that POI's child entities. updateItems diffs the old
 * and new POI lists, together with the old and new locations. It then swaps in the new list and
 * dispatches the changes, so rows update incrementally.
 */
package nz.co.zenteto.deals.adapter

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import nz.co.zenteto.data_and_sync.entity.relation.EntityWithChildren
import nz.co.zenteto.deals.model.DealsPerPoiListDDM
import nz.co.zenteto.diffcallbacks.PoiDiffCallback
import nz.co.zenteto.dealui.DealsPagerViewHolder
import nz.co.zenteto.dealui.OnDealClickListener

class DealsPerPoiAdapter(
    private val dealCardListener: OnDealClickListener
) : RecyclerView.Adapter<DealsPagerViewHolder>() {

    private val itemMap = ArrayList<EntityWithChildren>()

    var location: Location? = null
        private set

    override fun onBindViewHolder(holder: DealsPagerViewHolder, position: Int) {
        // Each row receives only the children of its entity, along with the shared click listener.
        holder.bind(itemMap[position].children, dealCardListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealsPagerViewHolder {
        return DealsPagerViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(DealsPagerViewHolder.getLayoutRes(), parent, false)
            , parentAdapter = this
        )
    }

    fun updateItems(listDdm: DealsPerPoiListDDM) {
        // The diff is calculated before itemMap is cleared, because the callback holds a reference
        // to that same list. The stored location is still the previous one at this point, so it is
        // passed as the old location.
        val diffCallback = PoiDiffCallback(itemMap, listDdm.deals, location, listDdm.location)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        location = listDdm.location

        itemMap.clear()
        itemMap.addAll(listDdm.deals)

        // This dispatch is done only once the backing list holds the new items.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = itemMap.size
}
