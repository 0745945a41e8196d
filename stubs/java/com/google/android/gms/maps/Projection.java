// Stand-in for Google Play services maps (play-services-maps 17.0.0), which can't be had here: it needs the Play services app at run time.
// A snapshot of the camera: the visible region is the map's size around the camera target at its zoom
// (Web Mercator, 256 dp per world width at zoom 0; 256 x 256 dp before the map is laid out).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        double worldDp = 256.0 * Math.pow(2.0, camera.zoom);
        double lngSpan = Math.min(359.999999, 360.0 * widthDp / worldDp);
        double centerY = mercatorY(camera.target.latitude);
        double halfY = Math.PI * heightDp / worldDp;
        double north = latitude(centerY + halfY);
        double south = latitude(centerY - halfY);
        double west = camera.target.longitude - lngSpan / 2;
        double east = camera.target.longitude + lngSpan / 2;
        LatLng nearLeft = new LatLng(south, west);
        LatLng farRight = new LatLng(north, east);
        visibleRegion = new VisibleRegion(nearLeft, new LatLng(south, east), new LatLng(north, west), farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static double latitude(double mercatorY) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
    }
}
