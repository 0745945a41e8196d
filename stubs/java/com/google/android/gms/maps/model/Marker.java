// Stand-in for Google Play services maps (play-services-maps 17.0.0), which can't be had here: it needs the Play services app at run time.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Values are copied from the options once, and only alpha can change later; the library's Marker
 * also has setters for position, title, snippet and z-index.
 */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private volatile float alpha;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("Position is required in MarkerOptions");
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.zIndex = options.getZIndex();
        this.alpha = options.getAlpha();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getZIndex() { return zIndex; }
    public float getAlpha() { return alpha; }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void showInfoWindow() {
        map.setInfoWindowShown(this, true);
    }

    public void hideInfoWindow() {
        map.setInfoWindowShown(this, false);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
