/*
 * Asks the fused location provider for updates, delivered as broadcasts to
 * LocationUpdatesBroadcastReceiver. Each queued job first checks how long the app has been
 * inactive. It then picks a request profile from the "STATE" extra and registers it with one
 * shared PendingIntent. That PendingIntent always has the same target, action and request code, so
 * a new request replaces the previous one and removeLocationUpdates can cancel it from any
 * context. The public thresholds are also read by the receiver when it filters readings.
 */
package nz.co.zenteto.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.util.DistanceUtils;
import nz.co.zenteto.util.TimeUtils;

public class FusedLocationProvider extends JobIntentService {

    /**
     * High profile: updates every 5 minutes, no faster than every minute, and only after 50 m of
     * movement.
     */
    public static long highIntervalMillis = TimeUtils.toMillis(5f, TimeUtils.DurationUnit.MINUTES);
    public static long highFastestIntervalMillis = TimeUtils.toMillis(1f, TimeUtils.DurationUnit.MINUTES);
    public static float highMinDisplacement = DistanceUtils.toMeters(50, DistanceUtils.DistanceUnit.METERS);

    /**
     * Low profile: updates every 30 minutes, no faster than every 10 minutes, after 200 m of
     * movement.
     */
    public static long lowIntervalMillis = TimeUtils.toMillis(30f, TimeUtils.DurationUnit.MINUTES);
    public static long lowFastestIntervalMillis = TimeUtils.toMillis(10f, TimeUtils.DurationUnit.MINUTES);
    public static float lowMinDisplacement = DistanceUtils.toMeters(200, DistanceUtils.DistanceUnit.METERS);

    public static long unlimitedIntervalMillis = TimeUtils.toMillis(1f, TimeUtils.DurationUnit.MINUTES);
    public static float unlimitedMinDisplacement = DistanceUtils.toMeters(10, DistanceUtils.DistanceUnit.METERS);

    //a location change is recorded only if it moved at least this far from the last tracked location
    public static float updateDistanceThreshold = DistanceUtils.toMeters(10, DistanceUtils.DistanceUnit.METERS);

    /**
     * The receiver drops readings whose accuracy radius is this many meters or more.
     */
    public static float accuracyThreshold = DistanceUtils.toMeters(100, DistanceUtils.DistanceUnit.METERS);

    private FusedLocationProviderClient fusedLocationClient;

    private enum Priority {
        LOW,
        HIGH,
        UNLIMITED
    }

    /**
     * Any priority other than HIGH and UNLIMITED, that is LOW, falls through to the balanced-power
     * profile.
     */
    private LocationRequest createLocationRequest(Priority priority) {
        final LocationRequest retVal = LocationRequest.create();

        switch (priority) {
            case HIGH:
                retVal.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                retVal.setInterval(highIntervalMillis);
                retVal.setFastestInterval(highFastestIntervalMillis);
                retVal.setSmallestDisplacement(highMinDisplacement);
                break;

            case UNLIMITED:
                retVal.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                retVal.setInterval(unlimitedIntervalMillis);
                retVal.setSmallestDisplacement(unlimitedMinDisplacement);
                break;

            default:
                retVal.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                retVal.setInterval(lowIntervalMillis);
                retVal.setFastestInterval(lowFastestIntervalMillis);
                retVal.setSmallestDisplacement(lowMinDisplacement);
                break;
        }

        return retVal;
    }

    /**
     * When the time since the app was last active exceeds AppStateObserver.inactivityTimeout, sync
     * polling and location updates are both cancelled and the service stops itself.
     */
    private void stopIfStale() {
        long activeTime = AppStateObserver.getActiveTime(this);
        if (System.currentTimeMillis() - activeTime > AppStateObserver.inactivityTimeout) {
            SyncService.cancelPolling(this);
            removeLocationUpdates(this);
            stopSelf();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates(Priority priority) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest(priority));
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        LocationServices.getSettingsClient(this).checkLocationSettings(mLocationSettingsRequest);

        // A second request object with the same settings is built for the actual registration.
        fusedLocationClient.requestLocationUpdates(createLocationRequest(priority), createPendingIntent(this));
    }

    public static void enqueue(Context context, Intent intent) {
        // JobIntentService needs job id 1000 to stay the same for every enqueue into this service.
        JobIntentService.enqueueWork(context, FusedLocationProvider.class, 1000, intent);
    }

    /**
     * Request code 0, the fixed action and the receiver class make this the same PendingIntent on
     * every call; FLAG_UPDATE_CURRENT keeps that PendingIntent and only refreshes its extras.
     */
    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("locationupdatespendingintent.action.PROCESS_UPDATES");
        // From targetSdk 31 the mutability must be stated; it must be mutable, because the
        // location service fills the LocationResult into it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    /**
     * Builds the same PendingIntent again so the provider can match and drop the registration made
     * by requestLocationUpdates.
     */
    public static void removeLocationUpdates(Context context) {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(createPendingIntent(context));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        //if the app has been inactive too long, stop polling and stop self
        stopIfStale();

        // The client is fetched in each job, before requestLocationUpdates uses it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // STATE 0 picks LOW and 1 picks HIGH; any other value requests nothing.
        if (intent.hasExtra("STATE")) {
            int state = intent.getIntExtra("STATE", 0);
            Log.d("FusedLocationProvider", this.hashCode() + "with state: " + state);

            switch (state) {
                case 0:
                    requestLocationUpdates(FusedLocationProvider.Priority.LOW);
                    break;
                case 1:
                    requestLocationUpdates(FusedLocationProvider.Priority.HIGH);
                    break;
            }
        } else {
            //no state given: default to low priority
            requestLocationUpdates(FusedLocationProvider.Priority.LOW);
        }
    }

    /**
     * Only calls super and releases nothing, so updates registered through the PendingIntent keep
     * arriving after the service is destroyed until removeLocationUpdates runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
