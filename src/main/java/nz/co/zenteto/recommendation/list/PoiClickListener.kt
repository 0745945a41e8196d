package nz.co.zenteto.recommendation.list

import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

/**
 * Implemented by the RecommendationFragment
 */
interface PoiClickListener {

    /**
     * Called when the row of [pointOfInterest] is clicked.
     */
    fun onPoiClicked(pointOfInterest: PointOfInterest)

}
