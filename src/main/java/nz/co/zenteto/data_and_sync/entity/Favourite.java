/*
 * Pairs a point of interest with a creation date. Equality and hash go by the point of interest
 * alone, so a set holds at most one favourite per place whatever the dates. The point of interest
 * must not be null, since both methods dereference it.
 */
package nz.co.zenteto.data_and_sync.entity;

import java.util.Date;

import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

public class Favourite {

    private PointOfInterest entity;
    private Date timestamp;

    public Favourite(final PointOfInterest entity, final Date timestamp) {
        this.entity = entity;
        this.timestamp = timestamp;
    }

    public Date getDateCreated() {
        return timestamp;
    }

    public PointOfInterest getPoi() {
        return entity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Favourite.class != o.getClass()) return false;

        final Favourite favourite = (Favourite) o;

        return entity.equals(favourite.entity);
    }

    @Override
    public int hashCode() {
        return entity.hashCode();
    }
}
