// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
// Backed by Android's LocationManager (GPS, network and fused providers), so Robolectric's ShadowLocationManager
// can feed it. Updates go to a LocationCallback, or to a PendingIntent with a LocationResult that
// LocationResult.extractResult reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    // registrations live as long as the process, as in the Play services app: keyed by LocationCallback or PendingIntent
    private static final Map<Object, LocationListener> REGISTERED = new HashMap<>();

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"}) {
            if (manager().getAllProviders().contains(provider)) providers.add(provider);
        }
        return providers;
    }

    /** The newest last known location of the GPS, network and fused providers, or null. */
    public Task<Location> getLastLocation() {
        Location best = null;
        try {
            for (String provider : providers()) {
                Location location = manager().getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return register(callback, request, looper, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update carries a single location; Play services can batch several locations
                // into one LocationResult when the request sets a maximum wait time.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        return register(pendingIntent, request, Looper.getMainLooper(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                fillIn.putExtra(LocationResult.EXTRA, LocationResult.create(Collections.singletonList(location)));
                try {
                    pendingIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    unregister(pendingIntent);
                }
            }
        });
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    private Task<Void> register(Object key, LocationRequest request, Looper looper, LocationListener listener) {
        unregister(key);
        try {
            for (String provider : providers()) {
                // Only the request's fastest interval and smallest displacement reach
                // LocationManager, so its priority and normal interval have no effect here, unlike
                // Play services, which schedules updates by them.
                manager().requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), listener, looper);
            }
        } catch (SecurityException e) {
            manager().removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (REGISTERED) {
            REGISTERED.put(key, listener);
        }
        return Tasks.forResult(null);
    }

    private void unregister(Object key) {
        LocationListener listener;
        synchronized (REGISTERED) {
            listener = REGISTERED.remove(key);
        }
        if (listener != null) manager().removeUpdates(listener);
    }
}
