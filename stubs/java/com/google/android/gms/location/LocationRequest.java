// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.location;

/**
 * This stub keeps only the priority, the two intervals and the smallest displacement. The Play
 * services class also has settings such as expiration, number of updates and maximum wait time,
 * and it is Parcelable, which this stub is not.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private boolean fastestIntervalSet;
    private float smallestDisplacement;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER && priority != PRIORITY_NO_POWER) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        interval = millis;
        if (!fastestIntervalSet) fastestInterval = (long) (millis / 6.0);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        fastestIntervalSet = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0f) throw new IllegalArgumentException("invalid displacement: " + meters);
        smallestDisplacement = meters;
        return this;
    }

    public int getPriority() { return priority; }
    public long getInterval() { return interval; }
    public long getFastestInterval() { return fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
}
