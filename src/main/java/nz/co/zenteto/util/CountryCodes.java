package nz.co.zenteto.util;

/**
 * The countries the app covers: their codes (as in the supportedCountries resource) and the
 * country ids POIs carry.
 */
public class CountryCodes {

    public static final String countryNzCode = "NZ";
    public static final String countryAuCode = "AU";

    /** The country besides New Zealand that a build may cover alone. */
    public static final String SECONDARY_COUNTRY = countryAuCode;

    private static final int countryNzId = 1;
    private static final int countryAuId = 2;

    /** The country id for a code; 0 for an unknown code. */
    public static int getCountryId(String code) {
        if (countryNzCode.equalsIgnoreCase(code)) {
            return countryNzId;
        } else if (countryAuCode.equalsIgnoreCase(code)) {
            return countryAuId;
        }
        return 0;
    }

    /** The code for a country id; "" for an unknown id. */
    public static String getCountryCode(int countryId) {
        if (countryId == countryNzId) {
            return countryNzCode;
        } else if (countryId == countryAuId) {
            return countryAuCode;
        }
        return "";
    }
}
