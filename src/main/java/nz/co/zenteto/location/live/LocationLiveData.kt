/*
 * Exposes the device location as LiveData backed by the fused location provider. When the first
 * observer becomes active, it posts the last known location and starts periodic updates. When no
 * observers remain active, it stops those updates. Every value is wrapped in LocationModel, which
 * can hold null when no location is available. That lets observers tell "no location" apart from
 * "not yet emitted".
 */
package nz.co.zenteto.location.live

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import nz.co.zenteto.util.extensions.isSameLocation
import nz.co.zenteto.util.TimeUtils
import nz.co.zenteto.util.TimeUtils.DurationUnit.MINUTES
import nz.co.zenteto.util.TimeUtils.DurationUnit.SECONDS

class LocationLiveData(context: Context) : LiveData<LocationModel>() {

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    companion object {
        // All instances share this request: an interval of 3 minutes, a fastest interval of 10
        // seconds, and balanced power accuracy.
        private val locationRequest = LocationRequest.create().apply {
            setInterval(TimeUtils.toMillis(3f, MINUTES))
            setFastestInterval(TimeUtils.toMillis(10f, SECONDS))
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        }
    }

    private val locationCallback = object : LocationCallback() {
        // Each location in the batch is checked in turn against the originalLocation of the
        // current value, which is null before anything has been posted.
        override fun onLocationResult(result: LocationResult?) {
            // Only publish locations that differ from the current value
            result?.locations?.forEach { location ->
                if (!location.isSameLocation(value?.originalLocation)) postLocation(location)
            }
        }
    }

    private fun postLocation(location: Location?) {
        // postValue can be called from any thread and delivers to observers on the main thread.
        postValue(LocationModel(location))
    }

    /**
     * Success can carry a null location when no fix is cached, and failure posts null explicitly.
     * Either way observers get a LocationModel rather than nothing.
     */
    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        fusedLocationClient.lastLocation.apply {
            addOnSuccessListener(object : OnSuccessListener<Location> {
                override fun onSuccess(location: Location?) {
                    postLocation(location)
                }
            })

            addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    postLocation(null)
                }
            })
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * The last known location is requested first, so observers can get a value before the first
     * periodic update arrives.
     */
    override fun onActive() {
        super.onActive()

        requestLastLocation()
        requestLocationUpdates()
    }

    /**
     * Removing the callback stops delivery while nothing observes, and onActive registers it
     * again.
     */
    override fun onInactive() {
        super.onInactive()

        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
