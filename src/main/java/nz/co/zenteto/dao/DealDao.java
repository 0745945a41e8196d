/*
 * Stores Deal objects in the deal table of the UserDataHelper database and reads them back. The
 * class is its own RowMapper, so each query hands its cursor to a CursorIterator that calls map
 * once per row. toContentValues and map are the two halves of one column mapping: booleans go
 * through boolToInteger and getBoolean, and dates go through formatDate and getDate. Most queries
 * filter on is_inrange, and the expiry filters compare ends_at with the current time formatted the
 * same way. syncDeals ties these together, reconciling an incoming list against findAll inside one
 * transaction.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.BaseDao.QueryBuilder;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;

public class DealDao extends BaseDao implements RowMapper<Deal>{

    /**
     * Projection shared by every QueryBuilder query here; map reads the values back by column
     * name.
     */
    private String[] columns = { "id", "poi_id", "title", "description", "terms_and_conditions", "price",
                                 "discount", "starts_at", "ends_at", "redemptions","maximum_redemptions",
                                 "maximum_redemptions_per_user", "latitude", "longitude", "poi_icon", "claimed_date",
                                 "has_notified_user","is_claimed","is_seen","original_price","discount_price","is_inrange",
                                "promo_lines"};

    public DealDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    /**
     * Builds the full row for insert, update and updateById, id included, so each write sets every
     * mapped column from the Deal. Dates are stored through formatDate, the form the expiry
     * queries compare against.
     */
    public ContentValues toContentValues(Deal deal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", deal.getId());
        contentValues.put("poi_id", deal.getPoiId());
        contentValues.put("title", deal.getTitle());
        contentValues.put("description", deal.getDescription());
        contentValues.put("terms_and_conditions", deal.getTermsAndConditions());
        contentValues.put("price", deal.getPrice());
        contentValues.put("discount", deal.getDiscount());
        contentValues.put("starts_at", formatDate(deal.getStartsAt()));
        contentValues.put("ends_at", formatDate(deal.getEndsAt()));
        contentValues.put("redemptions", deal.getRedemptions());
        contentValues.put("maximum_redemptions", deal.getMaximumRedemptions());
        contentValues.put("maximum_redemptions_per_user", deal.getMaximumRedemptionsPerUser());
        contentValues.put("latitude", deal.getLatitude());
        contentValues.put("longitude", deal.getLongitude());
        contentValues.put("has_notified_user", boolToInteger(deal.isHasNotifiedUser()));
        contentValues.put("claimed_date",formatDate(deal.getClaimedDate()));
        contentValues.put("is_claimed", boolToInteger(deal.isClaimed()));
        contentValues.put("is_seen",boolToInteger(deal.isSeen()));

        contentValues.put("original_price",deal.getOriginalPrice());
        contentValues.put("discount_price",deal.getDiscountPrice());
        contentValues.put("is_inrange", boolToInteger(deal.isInRange()));
        contentValues.put("promo_lines",deal.getPromoLines());

        return contentValues;
    }

    /**
     * Only unclaimed deals with a known end before now are removed. Claimed deals and deals with
     * no ends_at are kept however old they are.
     */
    public void deleteExpired() {
        delete("deal", "is_claimed=? AND (ends_at IS NOT NULL AND ends_at < ? )",
                String.valueOf(boolToInteger(false)), String.valueOf(formatDate(new Date())));
    }
    /**
     * Returns the first row with this id, mapped by map, or whatever nextOrNull yields when
     * nothing matches.
     */
    public Deal findById(long id) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("deal");
        queryBuilder.setColumns(columns);
        queryBuilder.setSelection("id=?");
        queryBuilder.setSelectionArgs(String.valueOf(id));
        Cursor cursor = query(queryBuilder);
        CursorIterator<Deal> iterator = new CursorIterator<Deal>(cursor, this);
        return iterator.nextOrNull();
    }

    public List<Deal> findAll() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("deal");
        queryBuilder.setColumns(columns);
        Cursor cursor = query(queryBuilder);
        CursorIterator<Deal> iterator = new CursorIterator<Deal> (cursor, this);
        return iterator.readAll();
    }

    /**
     * Builds Deals from JSON without touching the database. A JSONException ends the loop, so the
     * result holds only the deals parsed before the failing element; an empty array gives an empty
     * list.
     */
    public List<Deal> fromJsonArray(JSONArray jsonDeals) {

        List<Deal> dealsList = new ArrayList<Deal>();
        try {
            for (int i = 0; i < jsonDeals.length(); i++) {
                JSONObject jsonDealObj = jsonDeals.getJSONObject(i);
                Deal deal = new Deal(jsonDealObj);
                dealsList.add(deal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dealsList;
    }

    /**
     * Retrieves the in-range deals belonging to a certain POI
     *
     * @param poiId The id of the POI
     * @return A list of the POI's in-range deals, ordered by discount price descending
     */
    public List<Deal> findInRangeByPoi(long poiId) {

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("deal");
        queryBuilder.setColumns(columns);
        String selection = "poi_id=? AND is_inrange =?";
        queryBuilder.setSelection(selection);
        queryBuilder.setSelectionArgs(String.valueOf(poiId), String.valueOf(boolToInteger(true)));
        queryBuilder.setOrderBy("discount_price DESC");
        Cursor cursor = query(queryBuilder);
        CursorIterator<Deal> iterator = new CursorIterator<Deal> (cursor, this);
        return iterator.readAll();
    }

    /**
     * Selects deals that have not ended (ends_at now or later, or no end), whose user has not been
     * notified, and that are in range.
     */
    public List<Deal> findUnnotified() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("deal");
        queryBuilder.setColumns(columns);
        String selection = "(ends_at >= ? OR ends_at IS NULL)  AND has_notified_user = ? AND is_inrange =?";
        queryBuilder.setSelection(selection);
        queryBuilder.setSelectionArgs(String.valueOf(formatDate(new Date())),String.valueOf(boolToInteger(false))
                ,String.valueOf(boolToInteger(true)));
        Cursor cursor = query(queryBuilder);
        CursorIterator<Deal> iterator = new CursorIterator<Deal> (cursor, this);
        return iterator.readAll();
    }

    /**
     * Inverse of toContentValues: stored integers become booleans, formatted strings become dates,
     * and original_price and discount_price come back as strings.
     */
    @Override
    public Deal map(Cursor cursor) {

        Deal deal = new Deal();
        deal.setId(getLong(cursor, "id"));
        deal.setPoiId(getLong(cursor, "poi_id"));
        deal.setTitle(getString(cursor, "title"));
        deal.setDescription(getString(cursor, "description"));
        deal.setTermsAndConditions(getString(cursor, "terms_and_conditions"));
        deal.setPrice(getLong(cursor, "price"));
        deal.setDiscount(getFloat(cursor, "discount"));
        deal.setStartsAt(getDate(cursor, "starts_at"));
        deal.setEndsAt(getDate(cursor, "ends_at"));
        deal.setRedemptions(getInt(cursor, "redemptions"));
        deal.setMaximumRedemptions(getInt(cursor, "maximum_redemptions"));
        deal.setMaximumRedemptionsPerUser(getInt(cursor, "maximum_redemptions_per_user"));
        deal.setLongitude(getDouble(cursor, "longitude"));
        deal.setLatitude(getDouble(cursor, "latitude"));
        deal.setHasNotifiedUser(getBoolean(cursor,"has_notified_user"));
        deal.setClaimedDate(getDate(cursor,"claimed_date"));
        deal.setClaimed(getBoolean(cursor, "is_claimed"));
        deal.setSeen(getBoolean(cursor, "is_seen"));

        deal.setDiscountPrice(getString(cursor, "discount_price"));
        deal.setOriginalPrice(getString(cursor, "original_price"));
        deal.setInRange(getBoolean(cursor,"is_inrange"));
        deal.setPromoLines(getString(cursor, "promo_lines"));

        return deal;
    }

    /**
     * Counts deals whose is_claimed equals boolToInteger(false), that are in range and have not
     * ended.
     */
    public int countClaimedInRange() {
        String sql = "SELECT COUNT(id) as count from deal where is_claimed=? AND is_inrange=? AND (ends_at >= ? OR ends_at IS NULL)";
        Cursor cursor = rawQuery(sql, String.valueOf(boolToInteger(false)),
                String.valueOf(boolToInteger(true)),
                String.valueOf(formatDate(new Date())));
        try {
            // COUNT always returns exactly one row, so moveToFirst succeeds even on an empty table
            // and yields 0; the finally closes the cursor even if reading it throws.
            cursor.moveToFirst();
            return getInt(cursor, "count");
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts deals that are unclaimed, unseen, in range and not ended, with the same single-row
     * COUNT pattern.
     */
    public int countUnseen() {
        String sql = "SELECT COUNT(id) as count from deal where is_claimed = ? AND is_seen =? AND is_inrange=? AND (ends_at >= ? OR ends_at IS NULL)";
        Cursor cursor = rawQuery(sql,String.valueOf(boolToInteger(false)), String.valueOf(boolToInteger(false)),
                String.valueOf(boolToInteger(true)), String.valueOf(formatDate(new Date())));
        try {
            cursor.moveToFirst();
            return getInt(cursor, "count");
        } finally {
            cursor.close();
        }
    }

    /**
     * Same not-ended and in-range filter as findUnnotified, without the notification check.
     */
    public List<Deal> findInRange() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("deal");
        queryBuilder.setColumns(columns);
        String selection = "(ends_at >= ? OR ends_at IS NULL) AND is_inrange =?";
        queryBuilder.setSelection(selection);
        queryBuilder.setSelectionArgs(String.valueOf(formatDate(new Date())), String.valueOf(boolToInteger(true)));
        Cursor cursor = query(queryBuilder);
        CursorIterator<Deal> iterator = new CursorIterator<Deal> (cursor, this);
        return iterator.readAll();
    }

    /**
     * dbDeals holds the incoming deals and feedDeals the stored rows; matching uses Deal.equals.
     * The caller's dbDeals list is changed: matched deals are removed from it. Returns true when a
     * deal was inserted, marked out of range, or changed range in any unclaimed match.
     */
    public boolean syncDeals(List<Deal> dbDeals) {
        boolean updated = false;
        // Snapshot of every stored row, taken before the transaction. Later steps change these
        // objects and write them back by id.
        List<Deal> feedDeals = DealDao.this.findAll();

        //Look for the matches
        List<Deal> matches = new ArrayList<Deal>(dbDeals);
        // retainAll works on a copy, so the caller's list is untouched at this step. For example,
        // incoming A, B, C against stored B, C, D leaves B, C.
        matches.retainAll(feedDeals);

        // Every write below shares this one transaction, which is committed at the end.
        beginTransaction();
        for (Deal edit : matches) {
            for (Deal orig : feedDeals) {
                // For each match, the loop scans for the stored row it equals. An unclaimed row is
                // merged into the incoming deal through updateFrom and written by id, then the
                // scan stops. A claimed row is forced in range and written, and the scan goes on.
                if (edit.equals(orig) && !orig.isClaimed()) {
                    // This combines with the value from earlier matches rather than
                    // replacing it.
                    updated |= !edit.isInRange();
                    edit.updateFrom(orig);
                    DealDao.this.updateById(edit);
                    break;

                } else if (edit.equals(orig) && orig.isClaimed()) {
                    orig.setInRange(true);
                    DealDao.this.updateById(orig);
                }
            }
        }

        //Insert new deals
        dbDeals.removeAll(matches);
        for (Deal insert : dbDeals) {
            insert(insert);
            updated = true;
        }

        //Set deals not in feed to !in range
        feedDeals.removeAll(matches);
        for (Deal orig : feedDeals) {
            if (!orig.isClaimed()) {
                orig.setInRange(false);
                DealDao.this.updateById(orig);
                updated = true;
            }
        }
        setTransactionSuccessful();
        endTransaction();
        return updated;
    }

    public void insert(Deal deal) {
        insert("deal", toContentValues(deal));
    }

    /**
     * Goes through insertOrReplace, so the deal is written whether or not its row already exists.
     */
    public void update(Deal deal) {
        insertOrReplace("deal", toContentValues(deal));
    }

    /**
     * The id=? clause limits the write to the stored row with this deal's id.
     */
    public void updateById(Deal deal) {
        update("deal", toContentValues(deal), "id=?", String.valueOf(deal.getId()));
    }

    /**
     * Clears is_inrange on every row, claimed ones included, so the in-range queries and counts
     * return nothing until rows are set in range again.
     */
    public void resetInRange() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_inrange", boolToInteger(false));
        updateAll("deal", contentValues);
    }
}
