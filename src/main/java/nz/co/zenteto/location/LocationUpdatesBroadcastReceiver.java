/*
 * Receives the location broadcasts registered by FusedLocationProvider and passes each usable
 * reading on to tracking, sync and geofence registration. Readings are handled in order. Those
 * with negative accuracy, or accuracy at or above accuracyThreshold, are skipped. Each kept
 * reading is recorded only if it moved far enough from the last tracked location, but it is always
 * sent to SyncService and to GeofenceRegisterIntentService.
 */
package nz.co.zenteto.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.location.geofence.GeofenceRegisterIntentService;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.LocationException;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private void registerGeofences(Context context, Location location) {
        // The location travels as the "location_change" extra.
        Intent geofenceIntent = new Intent();
        geofenceIntent.putExtra("location_change", location);
        GeofenceRegisterIntentService.enqueue(context, geofenceIntent);
    }

    private void requestSync(Context context, Location location) {
        Intent syncIntent = new Intent(context, SyncService.class);
        syncIntent.putExtra("CURRENT_LOCATION", location);
        syncIntent.putExtra("POLL_REASON", "LOCATION_CHANGE");
        SyncService.enqueueSync(context, syncIntent);
    }

    /**
     * E.g. with a 10 m threshold, a reading 15 m from the last tracked one is logged and stored,
     * while one 8 m away is not.
     */
    private void recordLocationChange(Context context, Location location) {
        //record the location only if it moved far enough from the last tracked one
        float distance;
        try {
            distance = location.distanceTo(AppSettings.getLastTrackedLocation(context));
        } catch (LocationException e) {
            //no last tracked location: record this one
            EventTracker.logNetworkEvent(context, "location_change", location);
            AppSettings.setLastTrackedLocation(context, location);
            // Zero keeps the check below from logging the first location twice, as long as the
            // threshold is above zero.
            distance = 0;
        }

        if (distance >= FusedLocationProvider.updateDistanceThreshold) {
            EventTracker.logNetworkEvent(context, "location_change", location);
            AppSettings.setLastTrackedLocation(context, location);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FusedLocationProviderBC", "intent");

        if (intent != null) {
            final String action = intent.getAction();
            // Must match the action set in FusedLocationProvider.createPendingIntent.
            if ("locationupdatespendingintent.action.PROCESS_UPDATES".equals(action)) {
                LocationResult result = LocationResult.extractResult(intent);

                // extractResult gives null when the intent holds no location result.
                if (result != null) {
                    List<Location> locations = result.getLocations();

                    for (int i = 0; i < locations.size(); i++) {
                        Location location = locations.get(i);

                        // E.g. with a 100 m threshold, a reading of 30 m is kept, while 100 m and
                        // 120 m are skipped.
                        if (location.getAccuracy() < 0 ||
                                location.getAccuracy() >= FusedLocationProvider.accuracyThreshold) {
                            //no need to use the reading, continue on to the next one
                            continue;
                        }

                        recordLocationChange(context, location);

                        //update the location in sync/data polling
                        requestSync(context, location);

                        //register geofences for the new location
                        registerGeofences(context, location);
                    }
                }
            }
        }
    }
}
