/*
 * Builds a Comparator that ranks points of interest by their distance from a fixed Location
 * divided by their priority plus one, so nearer or higher-priority points sort first.
 */
package nz.co.zenteto.util

import android.location.Location
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

class DistanceComparator {
    companion object {
        fun forLocation(location: Location): Comparator<PointOfInterest> {
            return DistanceToLocationComparator(location)
        }
    }

    // Orders by distance, shortened for points with a higher priority
    private class DistanceToLocationComparator(private val location: Location) : Comparator<PointOfInterest> {
        override fun compare(left: PointOfInterest, right: PointOfInterest): Int {
            val leftDistance = location.distanceTo(left.location)
            val rightDistance = location.distanceTo(right.location)

            // A point 900 m away with priority 2 scores 300 and sorts before one 400 m away with
            // priority 0, which scores 400.
            val leftPrioritySorted = leftDistance / (left.priority + 1)
            val rightPrioritySorted = rightDistance / (right.priority + 1)

            return leftPrioritySorted.compareTo(rightPrioritySorted)
        }
    }

}
