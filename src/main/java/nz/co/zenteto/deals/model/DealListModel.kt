/*
 * Holds the deal list plus the location used to diff it.
 */
package nz.co.zenteto.deals.model

import android.location.Location
import nz.co.zenteto.data_and_sync.entity.Deal

class DealListModel (
    val deals: List<Deal>,
    val location: Location?
)
