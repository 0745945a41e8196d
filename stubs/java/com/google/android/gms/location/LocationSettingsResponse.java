// Stand-in for Google Play services location (play-services-location 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    public LocationSettingsResponse() {
    }
}
