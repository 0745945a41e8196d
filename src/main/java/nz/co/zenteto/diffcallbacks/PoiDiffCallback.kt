/*
 * Tells DiffUtil how two lists of entities with children differ. A matched row counts as unchanged
 * only while isSameLocation holds for the two locations and the row's child count is equal.
 */
package nz.co.zenteto.diffcallbacks

import android.location.Location
import androidx.recyclerview.widget.DiffUtil
import nz.co.zenteto.data_and_sync.entity.relation.EntityWithChildren
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.util.extensions.isSameLocation

class PoiDiffCallback(
    private val oldList: List<EntityWithChildren>,
    private val newList: List<EntityWithChildren>,
    private val fromLocation: Location?,
    private val toLocation: Location?
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Entries are treated as PointOfInterest instances so that rows can be matched by poiId2.
        val oldItem = ArrayList(oldList)[oldItemPosition] as PointOfInterest
        val newItem = ArrayList(newList)[newItemPosition] as PointOfInterest
        return oldItem.poiId2 == newItem.poiId2
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // For example, child counts of 3 and 3 count as equal content, while 3 and 4 mark the row
        // as changed.
        return (fromLocation.isSameLocation(toLocation) && oldItem.children.size == newItem.children.size)
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }
}
