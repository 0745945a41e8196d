// Stand-in for Google Play services maps (play-services-maps 17.0.0), which can't be had here: it needs the Play services app at run time.
// Nothing asks the provider for tiles here; a test can, through getTileProvider().
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private final String id;
    private final TileProvider tileProvider;

    public TileOverlay(GoogleMap map, String id, TileOverlayOptions options) {
        this.map = map;
        this.id = id;
        this.tileProvider = options.getTileProvider();
    }

    public String getId() { return id; }

    /** Stand-in accessor: the provider this overlay draws from. */
    public TileProvider getTileProvider() { return tileProvider; }

    public void remove() {
        map.removeOverlay(this);
    }

    public void clearTileCache() {
    }
}
