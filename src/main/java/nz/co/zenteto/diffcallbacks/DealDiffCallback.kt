/*
 * Tells DiffUtil how two deal lists differ. Rows match by deal id. A matched row counts as
 * unchanged only when its title is equal and isSameLocation holds for the two locations. So any
 * location change marks every matched row as changed, and each is bound again.
 */
package nz.co.zenteto.diffcallbacks

import android.location.Location
import androidx.recyclerview.widget.DiffUtil
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.util.extensions.isSameLocation

class DealDiffCallback(
    private val oldList: List<Deal>,
    private val newList: List<Deal>,
    private val fromLocation: Location?,
    private val toLocation: Location?
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return (fromLocation.isSameLocation(toLocation) && oldItem.title == newItem.title)
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }
}
