/*
 * Keeps favourites in the favourite_item table of the UserDataHelper database, one row per POI id
 * with its creation date. Writes store only the POI id and the date. Reads go through map, which
 * rebuilds each Favourite by loading its POI with PoiDao2, so every mapped row also runs a POI
 * lookup. isFavourite builds on findByPoiId.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nz.co.zenteto.data_and_sync.entity.Favourite;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.BaseDao.QueryBuilder;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;

public class FavouriteDao extends BaseDao implements RowMapper<Favourite> {

    private String[] columns = { "id", "poi_id", "date_created" };
    private final PoiDao2 poiDao;

    public FavouriteDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
        poiDao = new PoiDao2(context);
    }

    private ContentValues toContentValues(Favourite favourite) {
        ContentValues contentValues = new ContentValues();
        // getPoi must be non-null here. No id is put, so the row's id is left to the table.
        contentValues.put("poi_id", favourite.getPoi().getPoiId());
        contentValues.put("date_created", formatDate(favourite.getDateCreated()));
        return contentValues;
    }

    public void delete(Favourite favourite) {
        // Matches on poi_id, so every favourite row for that POI is removed, not just one.
        delete("favourite_item", "poi_id=?", String.valueOf(favourite.getPoi().getPoiId()));
    }

    public Favourite findByPoiId(long poiId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("favourite_item");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("poi_id=?");
        queryBuilder.setSelectionArgs(String.valueOf(poiId));
        Cursor cursor = query(queryBuilder);
        CursorIterator<Favourite> iterator = new CursorIterator<Favourite>(cursor, this);
        return iterator.nextOrNull();
    }

    /**
     * Returns the iterator unread, so the caller steps through the rows, and each step maps a row
     * along with its POI lookup.
     */
    public CursorIterator<Favourite> findAll() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("favourite_item");
        queryBuilder.setColumns(columns);
        Cursor cursor = query(queryBuilder);
        return new CursorIterator<Favourite>(cursor, this);
    }

    @Override
    public Favourite map(Cursor cursor) {
        PointOfInterest poi;
        poi = poiDao.getPoi(getLong(cursor, "poi_id"));

        return new Favourite(poi, getDate(cursor, "date_created"));
    }

    public void insert(Favourite favourite) {
        insert("favourite_item", toContentValues(favourite));
    }

    public boolean isFavourite(PointOfInterest poi){
        // A null POI counts as not a favourite instead of failing.
        if (poi == null) return false;
        return findByPoiId(poi.getPoiId()) != null;
    }
}
