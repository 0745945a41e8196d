/*
 * Stores booking details in the booking table of the user-data database and reads them back.
 * toContentValues and map mirror each other over the same column names, so a column added to one
 * must also go in the other and in the columns array used by the queries. map is the RowMapper
 * that CursorIterator applies to each row of findByOrderId and getAll.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;

public class BookingDao extends BaseDao implements RowMapper<BookingDetails> {
    /**
     * Projection for both queries; map reads every name listed here.
     */
    private String[] columns = new String[]{"poi_id", "order_id", "accomodation_type_id",
            "total_price", "receipt_url", "room_type", "arrival_date", "depature_date",
            "type", "photo_url"
    };

    public BookingDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    public ContentValues toContentValues(BookingDetails booking) {
        ContentValues values = new ContentValues();

        values.put("poi_id", booking.getPoiId());
        values.put("order_id", booking.getOrderId());
        values.put("accomodation_type_id", booking.getAccommodationTypeId());
        values.put("total_price", booking.getTotalPriceFormatted());
        values.put("receipt_url", booking.getReceipt());
        values.put("room_type", booking.getRoomTypeName());
        // Dates are written with formatDate and read back with getDate in map, so the two BaseDao
        // helpers must agree on one format.
        values.put("arrival_date", formatDate(booking.getArrivalDate()));
        values.put("depature_date", formatDate(booking.getLeaveDate()));
        // The enum is stored by name, and map restores it with BookingType.valueOf, so renaming a
        // constant makes existing rows throw IllegalArgumentException on read.
        values.put("type", booking.getType().name());
        values.put("photo_url", booking.getPhotoUrl());

        return values;
    }

    public BookingDetails findByOrderId(long orderId) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("booking");
        qb.setColumns(columns);
        qb.setSelection("order_id=?");
        qb.setSelectionArgs(String.valueOf(orderId));

        CursorIterator<BookingDetails> it = new CursorIterator<>(query(qb), this);
        // Takes the first matching row through nextOrNull; callers must allow for there being no
        // booking with that order id.
        return it.nextOrNull();
    }

    public List<BookingDetails> getAll() {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("booking");
        qb.setColumns(columns);

        return new CursorIterator<>(query(qb), this).readAll();
    }

    @Override
    public BookingDetails map(Cursor cursor) {
        BookingDetails details = new BookingDetails();

        details.setPoiId(getLong(cursor, "poi_id"));
        details.setOrderId(getLong(cursor, "order_id"));
        details.setAccommodationTypeId(getString(cursor, "accomodation_type_id"));
        details.setTotalPriceFormatted(getString(cursor, "total_price"));
        details.setReceipt(getString(cursor, "receipt_url"));
        details.setRoomTypeName(getString(cursor, "room_type"));
        details.setArrivalDate(getDate(cursor, "arrival_date"));
        details.setLeaveDate(getDate(cursor, "depature_date"));
        details.setType(BookingType.valueOf(getString(cursor, "type")));
        details.setPhotoUrl(getString(cursor, "photo_url"));

        return details;

    }

    /**
     * Routes through insertOrReplace on the booking table, with toContentValues supplying every
     * column.
     */
    public void saveBooking(BookingDetails bookingDetails) {
        insertOrReplace("booking", toContentValues(bookingDetails));
    }
}
