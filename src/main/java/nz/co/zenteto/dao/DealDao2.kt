/*
 * Reads and updates deal rows in the user-data database. Each finder builds a QueryBuilder on the
 * deal table with the shared column list and runs it through BaseDao.query. It then hands the
 * cursor to a CursorIterator, which turns every row into a Deal through this class's own map.
 * Boolean flags are stored as integers, so each filter converts true or false with boolToInteger
 * before binding it as a string argument. markSeen writes through BaseDao.update instead of the
 * query path.
 */
package nz.co.zenteto.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import nz.co.zenteto.dao.base.BaseDao
import nz.co.zenteto.dao.base.CursorIterator
import nz.co.zenteto.dao.base.RowMapper
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.database.UserDataHelper
import java.util.Date

class DealDao2(context: Context) : BaseDao(context, UserDataHelper.getInstance(context)), RowMapper<Deal> {

    fun findActiveDeals(): List<Deal> {
        val qb = QueryBuilder()
        qb.setTable(TABLE_NAME)
        qb.setColumns(COLUMNS)
        // Deals with no end date have a null ends_at, and the OR keeps them. A deal whose ends_at
        // equals the current formatted date still passes because of the >=.
        qb.setSelection("is_claimed=? AND is_inrange =? AND (ends_at >= ? OR ends_at IS NULL)")
        // Arguments bind in placeholder order: unclaimed, in range, then the current time as
        // returned by formatDate. SQLite compares that value against ends_at.
        qb.setSelectionArgs("${boolToInteger(false)}","${boolToInteger(true)}",formatDate(Date()).toString())

        return CursorIterator(query(qb), this).readAll()
    }

    fun findClaimedDeals(): List<Deal> {
        val qb = QueryBuilder()
        qb.setTable(TABLE_NAME)
        qb.setColumns(COLUMNS)
        qb.setSelection("is_claimed=?")
        qb.setSelectionArgs("${boolToInteger(true)}")

        return CursorIterator(query(qb), this).readAll()
    }

    fun findDealsByPoi(poiId: Long): List<Deal> {
        val qb = QueryBuilder()
        qb.setTable(TABLE_NAME)
        qb.setColumns(COLUMNS)
        qb.setSelection("poi_id=? AND is_inrange =?")
        qb.setSelectionArgs("$poiId", "${boolToInteger(true)}")
        qb.setOrderBy("discount_price DESC")

        return CursorIterator(query(qb), this).readAll()
    }

    /**
     * Called by CursorIterator once per result row. It reads columns by name, so every name read
     * here has to be present in COLUMNS.
     */
    override fun map(row: Cursor): Deal {
        return Deal().also {
            it.id = getLong(row,"id")
            it.poiId = getLong(row,"poi_id")
            it.title = getString(row,"title")
            it.description = getString(row,"description")
            it.termsAndConditions = getString(row,"terms_and_conditions")
            it.price = getLong(row,"price")
            it.discount = getFloat(row,"discount")
            it.startsAt = getDate(row,"starts_at")
            it.endsAt = getDate(row,"ends_at")
            it.redemptions = getInt(row,"redemptions")
            it.maximumRedemptions= getInt(row,"maximum_redemptions")
            it.maximumRedemptionsPerUser = getInt(row,"maximum_redemptions_per_user")
            it.longitude = getDouble(row,"longitude")
            it.latitude = getDouble(row,"latitude")
            it.isHasNotifiedUser = getBoolean(row,"has_notified_user")
            it.claimedDate = getDate(row,"claimed_date")
            it.isClaimed = getBoolean(row,"is_claimed")
            it.isSeen = getBoolean(row,"is_seen")
            it.discountPrice = getString(row,"discount_price")
            it.originalPrice = getString(row,"original_price")
            it.isInRange = getBoolean(row,"is_inrange")
            it.promoLines = getString(row, "promo_lines")
        }
    }

    /**
     * Marks every in-range deal as seen in one statement, whether or not it is claimed.
     * Out-of-range deals keep their current is_seen value.
     */
    fun markSeen() {
        val values = ContentValues()
        values.put("is_seen", boolToInteger(true))
        update(TABLE_NAME,values,"is_inrange =?", "${boolToInteger(true)}")
    }

    companion object {
        private val TABLE_NAME = "deal"
        /**
         * This is the projection for every finder. map reads by name, so the order here does not
         * matter, but each column it reads must stay in this list.
         */
        private val COLUMNS = arrayOf("id","poi_id","title","description","terms_and_conditions","price","discount","starts_at","ends_at","redemptions","maximum_redemptions","maximum_redemptions_per_user","latitude","longitude","poi_icon","claimed_date","has_notified_user","is_claimed","is_seen","original_price","discount_price","is_inrange", "promo_lines")
    }
}
