// Stand-in for Google Play services maps (play-services-maps 17.0.0), which can't be had here: it needs the Play services app at run time.
// The updates change the map's camera for real; newLatLngBounds fits the bounds into the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, map) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, map) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, map) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, map) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, map) -> {
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            if (east < west) east += 360.0;
            double south = Projection.mercatorY(bounds.southwest.latitude);
            double north = Projection.mercatorY(bounds.northeast.latitude);
            double paddingDp = padding / map.density();
            double width = Math.max(1.0, map.widthDp() - 2 * paddingDp);
            double height = Math.max(1.0, map.heightDp() - 2 * paddingDp);
            // the world is 256 dp wide at zoom 0 and doubles per level
            double zoomX = east > west ? log2(width * 360.0 / (256.0 * (east - west))) : GoogleMap.MAX_ZOOM;
            double zoomY = north > south ? log2(height * 2 * Math.PI / (256.0 * (north - south))) : GoogleMap.MAX_ZOOM;
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2);
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0f, 0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
