/*
 * Reads deals through DealDao2 and, for active and claimed deals, groups them into one
 * EntityWithChildren per point of interest with groupDealsByPoi. Each call queries the DAO afresh,
 * with nothing cached here.
 */
package nz.co.zenteto.repository

import android.app.Application
import android.content.Context
import nz.co.zenteto.dao.DealDao2
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.relation.EntityWithChildren
import nz.co.zenteto.data_and_sync.entity.relation.withBase

class DealRepository(private val application: Application) {
    private val poiDao = DealDao2(application.applicationContext)

    fun getDealsForPoi(poiId: Long) = poiDao.findDealsByPoi(poiId)

    fun getActiveDealGroups(): List<EntityWithChildren> {
        val activeDeals = poiDao.findActiveDeals()
        return groupDealsByPoi(application.applicationContext, activeDeals)
    }

    fun getClaimedDealGroups(): List<EntityWithChildren> {
        val claimedDeals = poiDao.findClaimedDeals()
        return groupDealsByPoi(application.applicationContext, claimedDeals)
    }

    fun clearSeenDeals() {
        poiDao.markSeen()
    }

    companion object {
        /**
         * Groups the deals under one entry per point of interest. Deals without a point of
         * interest are skipped.
         */
        fun groupDealsByPoi(context: Context, deals: List<Deal>): List<EntityWithChildren> {
            val groupedDeals = mutableListOf<EntityWithChildren>()
            // Groups keep the order in which each one's first deal appears; getPoi is called twice
            // per deal.
            deals.forEach { deal ->
                if (deal.getPoi(context) != null) {
                    val parentEntity = EntityWithChildren()
                    parentEntity.withBase(deal.getPoi(context))
                    // A new parent is added only if no equal entry exists; the deal then goes to
                    // the first entry with the same id, and is dropped if its children list is
                    // null.
                    if (!groupedDeals.contains(parentEntity)) groupedDeals.add(parentEntity)
                    groupedDeals.find { it.id == parentEntity.id }?.let { parent ->
                        parent.children?.add(deal)
                    }
                }
            }
            return groupedDeals.toList()
        }
    }
}
