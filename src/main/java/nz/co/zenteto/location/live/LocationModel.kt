/*
 * Wraps a possibly null Location as the value emitted by LocationLiveData.
 */
package nz.co.zenteto.location.live

import android.location.Location

data class LocationModel(val originalLocation: Location?)
