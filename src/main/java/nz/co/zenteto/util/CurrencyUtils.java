package nz.co.zenteto.util;

import java.util.Locale;

/**
 * Price strings: amounts shown as dollars with two decimals, followed by the currency code when
 * one is given (e.g. "$25.00 NZD").
 */
public class CurrencyUtils {

    /**
     * Formats an amount. A three-letter currency code is appended; any other currency text (such
     * as an already formatted price) adds nothing.
     */
    public static String formatCurrency(float amount, String currency) {
        String formatted = String.format(Locale.US, "$%.2f", amount);
        if (isCurrencyCode(currency)) {
            formatted += " " + currency.trim().toUpperCase(Locale.US);
        }
        return formatted;
    }

    public static String formatPrice(Float price, String currency) {
        return formatCurrency(price, currency);
    }

    /** The price text without its three-letter currency code, e.g. "NZD $25.00" gives "$25.00". */
    public static String stripCurrencyCode(String price) {
        if (price == null) {
            return "";
        }
        return price.replaceAll("\\b[A-Za-z]{3}\\b", "").trim();
    }

    /** The number in a price text, e.g. "$25.50 NZD" gives 25.5; 0 when it holds none. */
    public static float parseAmount(String price) {
        if (price == null) {
            return 0f;
        }
        String number = price.replaceAll("[^0-9.\\-]", "");
        try {
            return number.isEmpty() ? 0f : Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private static boolean isCurrencyCode(String currency) {
        return currency != null && currency.trim().matches("[A-Za-z]{3}");
    }
}
