package nz.co.zenteto.util;

import android.location.Location;

/**
 * Fixed map centres used when the user's location is not known.
 */
public class AnchorLocations {

    /** Centre of New Zealand. */
    public static final Location nzCentre = create(-41.2706, 173.2840);

    /** Default map centre: New Zealand. */
    public static final Location DEFAULT_CENTER = nzCentre;

    /** Centre of Australia, for builds that cover only Australia. */
    public static final Location SECONDARY_COUNTRY_CENTER = create(-25.2744, 133.7751);

    private static Location create(double latitude, double longitude) {
        Location location = new Location("anchor");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
