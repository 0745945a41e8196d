package nz.co.zenteto.util.extensions

import android.location.Location

/**
 * True when both locations are at the same latitude and longitude, or both are null.
 */
fun Location?.isSameLocation(other: Location?): Boolean {
    if (this == null || other == null) {
        return this == null && other == null
    }
    return latitude == other.latitude && longitude == other.longitude
}
