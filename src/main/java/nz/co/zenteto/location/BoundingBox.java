/*
 * Holds a latitude and longitude box in degrees, built either from a map's visible region or from
 * four given edges.
 */
package nz.co.zenteto.location;

import com.google.android.gms.maps.model.VisibleRegion;

public class BoundingBox {
    private Double north;
    private Double south;
    private Double west;
    private Double east;

    /**
     * North and east come from the far right corner, south and west from the near left one.
     */
    public BoundingBox(VisibleRegion visibleRegion) {
        this.north = visibleRegion.farRight.latitude;
        this.south = visibleRegion.nearLeft.latitude;
        this.west = visibleRegion.nearLeft.longitude;
        this.east = visibleRegion.farRight.longitude;
        //bounds crossing the antimeridian: keep east greater than west
        if (this.east < this.west) {
            // E.g. west 170 and east -170 give east 190.
            this.east += 360.0;
        }
    }

    public Double getSouth() {
        return south;
    }

    public Double getWest() {
        return west;
    }

    public Double getEast() {
        return east;
    }

    public Double getNorth() {
        return north;
    }

    /**
     * Compares unboxed values, so a box made with a null edge throws NullPointerException here.
     */
    public boolean isEmpty() {
        return north == 0 && south == 0 && west == 0 && east == 0;
    }

    /**
     * No antimeridian shift here; the edges are kept as given.
     */
    public BoundingBox(Double north, Double south, Double west, Double east) {
        this.north = north;
        this.south = south;
        this.west = west;
        this.east = east;
    }
}
