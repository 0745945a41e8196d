// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
// Geofences are kept in memory per PendingIntent, as the Play services app keeps them. reportLocation and
// reportTransition are the stand-in's entry points for tests and drivers: they fire the app's PendingIntent
// with an Intent that GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final int GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004;
    private static final Map<PendingIntent, List<Geofence.Fence>> REGISTERED = new LinkedHashMap<>();

    private final Context context;

    public GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION)));
        }
        // No cap on the count of fences or PendingIntents applies here; Play services fails past
        // 100 geofences per app or 5 different PendingIntents.
        synchronized (REGISTERED) {
            List<Geofence.Fence> fences = REGISTERED.get(pendingIntent);
            if (fences == null) REGISTERED.put(pendingIntent, fences = new ArrayList<>());
            for (Geofence geofence : request.getGeofences()) {
                Geofence.Fence fence = (Geofence.Fence) geofence;
                fence.initialTrigger = request.getInitialTrigger();
                fence.inside = null;
                // a fence with the same request id replaces the earlier one
                for (int i = fences.size() - 1; i >= 0; i--) {
                    if (fences.get(i).requestId.equals(fence.requestId)) fences.remove(i);
                }
                fences.add(fence);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    /** Stand-in entry point: the registered geofences, per PendingIntent. */
    public static Map<PendingIntent, List<Geofence>> getRegisteredGeofences() {
        Map<PendingIntent, List<Geofence>> copy = new LinkedHashMap<>();
        synchronized (REGISTERED) {
            for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : REGISTERED.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<Geofence>(entry.getValue()));
            }
        }
        return copy;
    }

    /**
     * Stand-in entry point: the device is now at this location. Fires ENTER and EXIT for the fences it crossed
     * (a new fence the device is inside fires ENTER if its request's initial trigger asks for it).
     */
    public static void reportLocation(Context context, Location location) {
        Map<PendingIntent, List<Geofence.Fence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, List<Geofence.Fence>> exited = new LinkedHashMap<>();
        synchronized (REGISTERED) {
            for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : REGISTERED.entrySet()) {
                for (Geofence.Fence fence : live(entry.getValue())) {
                    float[] distance = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
                    boolean inside = distance[0] <= fence.radius;
                    boolean enter = fence.inside == null
                            ? inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                            : inside && !fence.inside;
                    // A new fence that the device is outside of never fires EXIT here, even with
                    // INITIAL_TRIGGER_EXIT, which in Play services fires it as soon as the fence
                    // is added.
                    boolean exit = fence.inside != null && !inside && fence.inside;
                    fence.inside = inside;
                    // DWELL is never fired by this method; Play services fires it once the device
                    // has stayed inside for the fence's loitering delay.
                    if (enter && (fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) add(entered, entry.getKey(), fence);
                    if (exit && (fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) add(exited, entry.getKey(), fence);
                }
            }
        }
        for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : entered.entrySet()) {
            fire(context, entry.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, entry.getValue(), location);
        }
        for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : exited.entrySet()) {
            fire(context, entry.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, entry.getValue(), location);
        }
    }

    /** Stand-in entry point: reports the transition for the registered fences with these request ids. */
    public static void reportTransition(Context context, int transition, Location location, String... requestIds) {
        Map<PendingIntent, List<Geofence.Fence>> triggered = new LinkedHashMap<>();
        synchronized (REGISTERED) {
            for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : REGISTERED.entrySet()) {
                for (Geofence.Fence fence : live(entry.getValue())) {
                    if (Arrays.asList(requestIds).contains(fence.requestId) && (fence.transitionTypes & transition) != 0) {
                        fence.inside = transition != Geofence.GEOFENCE_TRANSITION_EXIT;
                        add(triggered, entry.getKey(), fence);
                    }
                }
            }
        }
        for (Map.Entry<PendingIntent, List<Geofence.Fence>> entry : triggered.entrySet()) {
            fire(context, entry.getKey(), transition, entry.getValue(), location);
        }
    }

    static Geofence.Fence find(String requestId) {
        synchronized (REGISTERED) {
            for (List<Geofence.Fence> fences : REGISTERED.values()) {
                for (Geofence.Fence fence : fences) {
                    if (fence.requestId.equals(requestId)) return fence;
                }
            }
        }
        return null;
    }

    private static List<Geofence.Fence> live(List<Geofence.Fence> fences) {
        long now = SystemClock.elapsedRealtime();
        for (int i = fences.size() - 1; i >= 0; i--) {
            if (fences.get(i).expiresAt <= now) fences.remove(i);
        }
        return fences;
    }

    private static void add(Map<PendingIntent, List<Geofence.Fence>> map, PendingIntent pendingIntent, Geofence.Fence fence) {
        List<Geofence.Fence> fences = map.get(pendingIntent);
        if (fences == null) map.put(pendingIntent, fences = new ArrayList<>());
        fences.add(fence);
    }

    private static void fire(Context context, PendingIntent pendingIntent, int transition, List<Geofence.Fence> fences, Location location) {
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence.Fence fence : fences) ids.add(fence.requestId);
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, ids);
        if (location != null) fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (REGISTERED) {
                REGISTERED.remove(pendingIntent);
            }
        }
    }
}
