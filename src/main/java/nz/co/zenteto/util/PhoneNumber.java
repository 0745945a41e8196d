/*
 * Maps a phone number's country prefix to a display code and detects toll-free numbers by prefix.
 */
package nz.co.zenteto.util;

public class PhoneNumber{
    private String number;

    public PhoneNumber( String number ){
        this.number = number;
    }

    public String getDisplayNumber(){
        // Assumes the number has at least three characters; e.g. "+64 9..." gives "+64" and
        // CountryCodes.countryNzCode, while other prefixes give "".
        String countryCode = number.substring( 0, 3 );

        if( countryCode.equals( "+64" ) ){
            return CountryCodes.countryNzCode;
        } else if( countryCode.equals( "+61" ) ){
            return CountryCodes.countryAuCode;
        }

        return "";
    }

    public boolean isTollFree(){
        // Prefixes include spaces, so "+64 800 123" matches but "+64800123" does not.
        return number.startsWith( "+64 800" ) || number.startsWith( "+64 508" ) || number.startsWith( "+61 1 800" );
    }
}
