/*
 * Reads points of interest from the POI database and gathers the user's favourites through
 * FavouriteDao. findPoisNear turns a location into a bounding box built from a 100 km distance. It
 * then queries featured or recommended POIs inside that box through a raw SQL join with poicat.
 * Each row is mapped by an inline mapper that reseeds the shared converter before decrypting or
 * parsing that row's encoded columns. The class's own RowMapper implementation delegates to
 * mapPoi.
 */
package nz.co.zenteto.dao

import android.content.Context
import android.database.Cursor
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import nz.co.zenteto.dao.base.BaseDao
import nz.co.zenteto.dao.base.CursorIterator
import nz.co.zenteto.dao.base.RowMapper
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.database.PoiDatabaseHelper
import nz.co.zenteto.util.DistanceUtils
import nz.co.zenteto.util.LocaleUtil
import nz.co.zenteto.util.LocationUtil

class PoiDao(context: Context) : BaseDao(context, PoiDatabaseHelper.getInstance(context)), RowMapper<PointOfInterest> {

    /**
     * Recomputed on every access. It loads all favourites through a new FavouriteDao and keeps
     * only those with a non-null poi, in the order findAll returns them.
     */
    val favoritePois: List<PointOfInterest>
        get() {
            val rval = mutableListOf<PointOfInterest>()
            FavouriteDao(context).findAll().forEach { f ->
               if (f.poi != null) {
                   rval.add(f.poi)
               }
            }

            return rval
        }

    fun findPoisNear(location: Location?): List<PointOfInterest> {
        // Without a location the method returns an empty list and never touches the database.
        if (location == null) {
            return emptyList()
        }

        val coords = LatLng(location.latitude, location.longitude)
        val distInMeters = DistanceUtils.toMeters(100, DistanceUtils.DistanceUnit.KILOMETERS)

        val bounds = LocationUtil.getBoundingCorners(coords, distInMeters.toFloat())
        // Both corners are required. The !! throws if getBoundingCorners leaves either one out.
        val bottomRight = bounds[LocationUtil.Corner.BottomRight]!!
        val topLeft = bounds[LocationUtil.Corner.TopLeft]!!

        // The join with poicat can return one POI several times when more than one poicat row
        // matches. LIMIT 100 caps the rows before mapping, and with no ORDER BY, SQLite decides
        // which rows are kept.
        val sql = "SELECT p._id, " +
                "p.image, " +
                "p.longitude, " +
                "p.latitude, " +
                "p.name, " +
                "p.details_en, " +
                "p.details_de, " +
                "p.details_fr, " +
                "p.details_zh," +
                "p.country_id, " +
                "p.priority," +
                "p.featured, " +
                "p.recommended " +
                " FROM poi p INNER JOIN poicat pc on pc.poi__id = p._id " +
                " WHERE (p.featured = ? OR p.recommended = ?) " +
                " AND (p.latitude BETWEEN ? AND ?) AND (p.longitude BETWEEN ? AND ?) " +
                " AND pc.cat__id != ? AND pc.major = ?" +
                " LIMIT 100"

        // The argument order must match the placeholders: the lower latitude comes from
        // bottomRight and the lower longitude from topLeft. BETWEEN with swapped ends matches no
        // rows. The coordinate bounds are passed through converter.encode rather than compared as
        // plain numbers.
        return CursorIterator(rawQuery(sql, 1.toString(), 1.toString(), converter.encode(bottomRight.latitude), converter.encode(topLeft.latitude), converter.encode(topLeft.longitude), converter.encode(bottomRight.longitude), 132.toString(), 1.toString()),
                object : RowMapper<PointOfInterest> {
                    // The seed must be set before any decrypt call in this row, because converter
                    // is shared and the previous row left its own seed in place.
                    override fun map(row: Cursor): PointOfInterest {
                        return PointOfInterest().also { p ->
                            // the row id seeds the cypher used to decrypt the row's values
                            converter.setSeed(getLong(row, "_id"))
                            p.poiId2 = getLong(row, "_id")
                            p.image = decrypt(getString(row, "image"))
                            // Coordinates come back as text and are parsed. priority, by contrast,
                            // is read directly with getDouble.
                            p.longitude = parseDouble(getString(row, "longitude"))
                            p.latitude = parseDouble(getString(row, "latitude"))
                            p.detailsEn = decrypt(getString(row, "details_en"))
                            // English details are always decrypted. Of the others, only the column
                            // for the device language (de, fr or zh) is decrypted, and the
                            // remaining detail fields stay unset.
                            when (LocaleUtil.getLanguageCode(context)) {
                                "de" -> p.detailsDe = decrypt(getString(row, "details_de"))
                                "fr" -> p.detailsFr = decrypt(getString(row, "details_fr"))
                                "zh" -> p.detailsZh = decrypt(getString(row, "details_zh"))
                            }
                            // These fields are used as stored, with no decryption.
                            p.name = getString(row, "name")
                            p.priority = getDouble(row, "priority")
                            p.countryId = getInt(row, "country_id")
                            p.isFeatured = getBoolean(row, "featured")
                            p.isRecommended = getBoolean(row, "recommended")
                        }
                    }
                }).readAll()
    }

    fun mapPoi(cursor: Cursor): PointOfInterest {
        TODO("Not yet implemented")
    }

    /**
     * findPoisNear does not use this mapper; it passes its own inline one.
     */
    override fun map(row: Cursor): PointOfInterest {
        return mapPoi(row)
    }
}
