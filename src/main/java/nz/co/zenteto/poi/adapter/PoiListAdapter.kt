/*
 * Displays points of interest in a RecyclerView, keeping its own copy of the list and the location
 * it was built with. submitDisplayData diffs the old list and location against the new ones with
 * PoiDiffCallback. It then replaces its data and dispatches only the resulting changes. Each
 * holder is created with a reference to this adapter.
 */
package nz.co.zenteto.poi.adapter

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.recommendation.diff.PoiDiffCallback
import nz.co.zenteto.recommendation.list.PoiClickListener
import nz.co.zenteto.recommendation.list.PoiViewHolder
import nz.co.zenteto.recommendation.model.PoiListLocationDDM

class PoiListAdapter(private val poiCardListener: PoiClickListener) :
        RecyclerView.Adapter<PoiViewHolder>() {

    /**
     * This is null until the first submitDisplayData and is changed only there.
     */
    var location: Location? = null
        private set
    /**
     * The adapter owns this list, and the contents are replaced only in submitDisplayData.
     */
    private val pointsOfInterest = ArrayList<PointOfInterest>()

    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) =
            holder.bind(pointOfInterest = pointsOfInterest[position], listener = poiCardListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder =
            PoiViewHolder(LayoutInflater.from(parent.context).inflate(PoiViewHolder.rowLayout, parent,
                    false), adapter = this)


    fun submitDisplayData(displayDataModel: PoiListLocationDDM) {
        val diffCallback = PoiDiffCallback(
                oldList = pointsOfInterest,
                newList = displayDataModel.poiList,
                oldLocation = location,
                newLocation = displayDataModel.location)
        // The diff must be computed before clear(), because oldList is this same ArrayList and
        // clearing it first would empty the old side.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The location is updated before dispatch, so rebinds triggered by the updates see the new
        // location.
        location = displayDataModel.location
        pointsOfInterest.clear()
        pointsOfInterest.addAll(displayDataModel.poiList)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return pointsOfInterest.size
    }
}
