/*
 * Passes point-of-interest lookups to two DAOs: favourites and nearby searches go to PoiDao,
 * lookup by id to PoiDao2.
 */
package nz.co.zenteto.repository

import android.app.Application
import android.location.Location
import nz.co.zenteto.dao.PoiDao
import nz.co.zenteto.dao.PoiDao2
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest

class PoiRepository(application: Application) {
    private val newPoiDao = PoiDao(application.applicationContext)
    private val oldPoiDAO = PoiDao2(application.applicationContext)

    suspend fun getAllPois(): List<PointOfInterest> {
        return newPoiDao.favoritePois
    }

    suspend fun getPoiById(id: Long): PointOfInterest {
        return oldPoiDAO.getPoi(id)
    }

    /**
     * The nullable location is passed on to findPoisNear unchanged, with no check here.
     */
    suspend fun getNearbyPois(location: Location?): List<PointOfInterest> {
        return newPoiDao.findPoisNear(location)
    }
}
