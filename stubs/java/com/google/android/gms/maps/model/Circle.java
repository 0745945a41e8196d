// Stand-in for Google Play services maps (play-services-maps 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final String id;
    private final CircleOptions options;

    public Circle(GoogleMap map, String id, CircleOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
    }

    public String getId() { return id; }
    public LatLng getCenter() { return options.getCenter(); }
    public double getRadius() { return options.getRadius(); }

    public void remove() {
        map.removeOverlay(this);
    }
}
