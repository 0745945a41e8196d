// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    // the extras the Play services app puts into the PendingIntent's Intent (the list holds request ids here)
    static final String EXTRA_ERROR_CODE = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT
                && transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            transition = -1;
        }
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_LIST);
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                // Unlike Play services, which puts the geofences themselves into the Intent, this
                // stub reads only request ids and looks each one up with GeofencingClient.find. An
                // id that it does not find still gives an entry: a Fence built from the id alone,
                // with its other values fixed.
                Geofence.Fence fence = GeofencingClient.find(id);
                geofences.add(fence != null ? fence : new Geofence.Fence(id, 0, 0, 0, 0, Long.MAX_VALUE));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), transition, geofences, location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
