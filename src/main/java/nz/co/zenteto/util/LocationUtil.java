/*
 * Location helpers: an approximate bounding box around a point, a check for enabled location
 * providers, distance text, and Location-to-LatLng conversion.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Locale;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.StringResources;

public class LocationUtil {
    /**
     * TopLeft is the north-west corner and BottomRight the south-east, since radius is added to
     * latitude for the top and to longitude for the right.
     */
    public enum Corner {
        TopLeft, BottomRight
    }

    /**
     * Approximate box: 111111 m per degree of latitude, and longitude is divided by cos(latitude).
     * 57.29577... converts degrees to radians. E.g. radius 1000 at latitude -45 gives ±0.0090
     * latitude and ±0.0127 longitude.
     */
    public static HashMap<Corner, LatLng> getBoundingCorners( LatLng center, float radius ) {
        double topLat = center.latitude + (double) radius / 111111;
        // The longitude offset grows as latitude nears ±90, where cos approaches zero.
        double rightLng = center.longitude + Math.abs( ( (double) radius / 111111 ) / Math.cos( center.latitude / 57.295779513082320876798154814105 ) );
        double botLat = center.latitude - (double) radius / 111111;
        double leftLng = center.longitude - Math.abs( ( (double) radius / 111111 ) / Math.cos( center.latitude / 57.295779513082320876798154814105 ) );

        LatLng leftUp = new LatLng( topLat, leftLng );
        LatLng rightDown = new LatLng( botLat, rightLng );

        HashMap<Corner, LatLng> map = new HashMap<>();
        map.put( Corner.TopLeft, leftUp );
        map.put( Corner.BottomRight, rightDown );

        return map;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) GeoZoneApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled  = false;
        boolean network_enabled = false;

        // An exception from a provider check leaves that provider counted as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {}

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {}


        return( gps_enabled || network_enabled );
    }

    public static String formatDistance( Context context, float distance ) {
        String distanceBetween;
        // A distance of exactly 0 is taken as unknown and shown with the distance_unknown string.
        if( distance != 0 ) {
            // Metres to kilometres with one decimal, using the default locale's separator and a
            // trailing space, e.g. 1234 gives "1.2km ".
            distanceBetween = String.format(Locale.getDefault(), "%.1fkm ", distance / 1000 );
        } else {
            distanceBetween = context.getString( StringResources.distance_unknown );
        }

        return distanceBetween;
    }

    public static String formatDistanceWithCrowFlies( Context context, float distance ) {
        String distanceBetween;
        if( distance != 0 ) {
            // The crow_flies text follows the trailing space left by formatDistance.
            distanceBetween = formatDistance( context, distance ) + context.getString( StringResources.crow_flies );
        } else {
            distanceBetween = context.getString( StringResources.distance_unknown );
        }

        return distanceBetween;
    }

    public static LatLng toLatLng( Location location ) {
        return new LatLng( location.getLatitude(), location.getLongitude() );
    }
}
