// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult implements Parcelable {
    // the extra the Play services app puts the result under in the PendingIntent's Intent
    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations == null ? Collections.<Location>emptyList() : locations);
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? (LocationResult) intent.getParcelableExtra(EXTRA) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel holds nothing but a typed list of Locations. The Play services class writes
        // its own SafeParcelable layout instead, so parcels written by one cannot be read by the
        // other.
        out.writeTypedList(locations);
    }

    public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel in) {
            ArrayList<Location> locations = new ArrayList<>();
            in.readTypedList(locations, Location.CREATOR);
            return new LocationResult(locations);
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };

    @Override
    public String toString() {
        return "LocationResult[locations: " + locations + "]";
    }
}
