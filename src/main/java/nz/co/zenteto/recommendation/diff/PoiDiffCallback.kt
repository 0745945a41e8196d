/*
 * DiffUtil callback that compares two POI lists for RecyclerView updates. Rows match by poiId2.
 * Their contents count as equal only when the location is unchanged according to isSameLocation
 * and the names are equal. So any location change marks every matched row as changed.
 */
package nz.co.zenteto.recommendation.diff

import android.location.Location
import androidx.recyclerview.widget.DiffUtil
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.util.extensions.isSameLocation

class PoiDiffCallback(
  private val oldList: List<PointOfInterest>,
  private val newList: List<PointOfInterest>,
  private val oldLocation: Location?,
  private val newLocation: Location?
) : DiffUtil.Callback() {

  override fun getNewListSize() = newList.size

  override fun getOldListSize() = oldList.size

  /**
   * Uses identity only: a renamed POI with the same poiId2 is the same item.
   */
  override fun areItemsTheSame(
    oldItemPosition: Int,
    newItemPosition: Int
  ) = oldList[oldItemPosition].poiId2 == newList[newItemPosition].poiId2

  // The distance text depends on the location, so a moved location changes the contents
  override fun areContentsTheSame(
    oldItemPosition: Int,
    newItemPosition: Int
  ) = oldLocation.isSameLocation(newLocation) &&
    oldList[oldItemPosition].name == newList[newItemPosition].name
}
