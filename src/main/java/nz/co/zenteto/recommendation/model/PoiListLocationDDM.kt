package nz.co.zenteto.recommendation.model

import android.location.Location
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.util.DistanceComparator

data class PoiListLocationDDM(
  var poiList: List<PointOfInterest>,
  val location: Location?
) {

  // Featured POIs first; with a known location, the rest follow the distance comparator
  fun sortByDistance() {
    // The sorts are stable, so items with equal keys keep their input order. The result replaces
    // poiList rather than sorting in place.
    poiList = if (location == null) {
      // Descending on a Boolean puts true first, so featured POIs lead.
      poiList.sortedByDescending { it.isFeatured }
    } else {
      val comparator = DistanceComparator.forLocation(location)
      poiList.sortedWith(compareByDescending<PointOfInterest> { it.isFeatured }.then(comparator))
    }
  }

}
