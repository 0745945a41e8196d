/*
 * Callback that receives the Deal whose row was tapped.
 */
package nz.co.zenteto.dealui

import nz.co.zenteto.data_and_sync.entity.Deal

interface OnDealClickListener
{
  fun onDealClick(deal: Deal)
}
