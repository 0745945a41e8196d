// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private long expirationDuration = Long.MIN_VALUE;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean regionSet;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.regionSet = true;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            // No loitering delay is set or checked here, so a fence with GEOFENCE_TRANSITION_DWELL
            // builds, while Play services rejects DWELL without a non-negative loitering delay.
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if (!regionSet) throw new IllegalArgumentException("Geofence region not set.");
            if (expirationDuration == Long.MIN_VALUE) throw new IllegalArgumentException("Expiration not set.");
            long expiresAt = expirationDuration == NEVER_EXPIRE ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expirationDuration;
            return new Fence(requestId, transitionTypes, latitude, longitude, radius, expiresAt);
        }
    }

    /** The stand-in's geofence: a circle, its transitions, when it expires, and whether the device was last seen inside. */
    final class Fence implements Geofence {
        final String requestId;
        final int transitionTypes;
        final double latitude;
        final double longitude;
        final float radius;
        final long expiresAt;
        int initialTrigger;
        Boolean inside;

        Fence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expiresAt) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " transitions=" + transitionTypes + "]";
        }
    }
}
