package nz.co.zenteto.location.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.dao.SuggestionDao;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.DistanceUtils;
import nz.co.zenteto.util.LocationException;
import nz.co.zenteto.util.SettingsUtil;
import nz.co.zenteto.util.TimeUtils;

/**
 * Keeps the registered geofences in step with the device location: it re-registers them around a
 * new location after significant movement, or removes them all when the intent's "action" extra is
 * "remove".
 */
public class GeofenceRegisterIntentService extends JobIntentService {

    /**
     * Re-registration happens after 10 km of movement, which is half the 20 km search radius.
     * After moving less than 10 km, every suggestion within 10 km of the device is still within 20
     * km of where the fences were built, so it is still registered.
     */
    private static float distanceThreshold = DistanceUtils.toMeters(10, DistanceUtils.DistanceUnit.KILOMETERS);
    private PendingIntent pendingIntent;
    private GeofencingClient geofencingClient;

    @Override
    protected void onHandleWork(@androidx.annotation.NonNull Intent intent) {
        geofencingClient = LocationServices.getGeofencingClient(this);

        // Removal leaves the stored last geofence location as it is.
        if (intent.hasExtra("action") && intent.getStringExtra("action").equals("remove")) {
            removeGeofences();
            return;
        }
        Location currentLocation = intent.getParcelableExtra("location_change");
        if (currentLocation == null) {
            return;
        }

        // A distance of exactly 0 also means the device is at the stored location, and that case
        // re-registers too.
        float distance = 0;
        try {
            distance = currentLocation.distanceTo(AppSettings.getLastGeofenceLocation(this));
        } catch (LocationException e) {
            // A distance of 0 forces the geofences to be registered again
        }

        // Simplest check for significant location change
        if (distance == 0 || distance >= distanceThreshold) {
            // Fences are removed before new ones are added, so fences from the previous area do
            // not linger. Removal uses the same PendingIntent, so it clears every fence registered
            // through it.
            removeGeofences();
            addGeofences(currentLocation);

            // addGeofences stores the location only after the suggestions were read. The distance
            // is therefore measured from where the current fences were built, not from the last
            // reported location.
        }

    }

    /**
     * Creates new geofences from the suggestions within a short distance from the <code>from</code> location
     */
    @SuppressLint("MissingPermission")
    private void addGeofences(Location from) {

        // The list starts empty, so after a SQLiteException nothing is registered. The old fences
        // have already been removed by then.
        List<Suggestion> nearbySuggestions = new ArrayList<>();
        try {
            nearbySuggestions = findNearbySuggestions(from);
            AppSettings.setLastGeofenceLocation(this, from);
        }
        catch (SQLiteException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Both the resource value and the stored database version go into the report, so the
            // two can be compared.
            crashlytics.setCustomKey("poi_db_version", getResources().getInteger(IntegerIds.dbVersion));
            crashlytics.setCustomKey("current_poi_db_version", AppSettings.getDbVersion(this));
            crashlytics.recordException(e);
        }

        // GeofencingRequest.Builder.build() throws if no geofence was added, so an empty result
        // must return here.
        if (nearbySuggestions.size() == 0) {
            return;
        }

        geofencingClient.addGeofences(
                buildGeofencingRequest(nearbySuggestions),
                 getPendingIntent()
        );
    }

    /**
     * Finds all active suggestions within 20 km from <code>from</code> location whose install delay has elapsed
     */
    private List<Suggestion> findNearbySuggestions(Location from) {
        List<Suggestion> nearbyPois = new ArrayList<>();

        List<Suggestion> suggestions = new SuggestionDao(this).getActive();
        for (Suggestion suggestion : suggestions) {
            if (suggestion.isWithinRange(from, DistanceUtils.toMeters(20, DistanceUtils.DistanceUnit.KILOMETERS))
                && suggestion.isInstallDelayElapsed(SettingsUtil.getInstallDate(this))) {
                nearbyPois.add(suggestion);
            }
        }
        return nearbyPois;
    }

    private GeofencingRequest buildGeofencingRequest(List<Suggestion> suggestions) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence when it is added gets an enter transition straight away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(toGeofences(suggestions));
        return builder.build();
    }

    /**
     * Map a list of POI objects to a list of Geofence object and return the list
     */
    private List<Geofence> toGeofences(List<Suggestion> suggestions) {
        List<Geofence> geofences = new ArrayList<>();

        for (Suggestion suggestion : suggestions) {
            // This key holds the id of the suggestion currently being converted, so a crash report
            // shows which one was in progress.
            FirebaseCrashlytics.getInstance().setCustomKey("suggestion", suggestion.getSuggestionId());

            // By default set the expiration time to be not set, i.e. it doesn't expire
            long expirationDuration = Geofence.NEVER_EXPIRE;

            // If suggestions expires after some time, we calculate the duration from now until ExpiresAt
            // we add an extra day so we are on the safe side if in case the cron job didnt run
            if(suggestion.getExpiresAt() != null){
                // Example: expiry 6 hours from now gives 6 h + 24 h = 30 h = 108,000,000 ms.
                expirationDuration = (suggestion.getExpiresAt().getTime() - new Date().getTime()) + TimeUtils.toMillis(1.0F, TimeUtils.DurationUnit.DAYS);
            }


            Geofence.Builder geofenceBuilder = new Geofence.Builder();
            // The transitions service reads this id back and passes it to SuggestionDao.getByIds.
            geofenceBuilder.setRequestId(String.valueOf(suggestion.getSuggestionId()));
            geofenceBuilder.setCircularRegion(suggestion.getLatitude(), suggestion.getLongitude(), (float)suggestion.getOuterRadius());
            geofenceBuilder.setExpirationDuration(expirationDuration);
            // Enter is used to show the suggestion; exit is used to stamp when it was last shown.
            geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
            geofences.add(geofenceBuilder.build());
        }

        return geofences;
    }


    /**
     * Removes all current geofences
     */
    private void removeGeofences() {
        geofencingClient.removeGeofences(getPendingIntent());
    }

    /**
     * Starts the service and triggers a work round
     */
    public static void enqueue(Context context, Intent newLocation) {
        // JobIntentService needs the same job id every time for a given service class. This id
        // must stay 2345 and differ from 9234, which the transitions service uses.
        JobIntentService.enqueueWork(
            context,
            GeofenceRegisterIntentService.class,
            2345,
            newLocation
        );
    }

    /**
     * The PendingIntent is cached per service instance. Any instance builds an equal one (same
     * receiver, request code 0), so removal matches earlier registrations.
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        // From targetSdk 31 the mutability must be stated; it must be mutable, because the
        // location service fills the transition into it.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }
}
