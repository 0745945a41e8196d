/*
 * Turns an optional price into display text, giving "NA" when it is absent and otherwise passing
 * the price and currency to CurrencyUtils.
 */
package nz.co.zenteto.app_component.profile.booking.model.h

import nz.co.zenteto.util.CurrencyUtils

object PriceFormatter {
    fun format(price: Float?, currency: String?): String {
        val formattedPrice: String = if (price == null) {
            "NA"
        } else {
            CurrencyUtils.formatPrice(price, currency)
        }

        return formattedPrice
    }
}
