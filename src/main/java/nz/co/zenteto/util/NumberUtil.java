/*
 * Rounds a float to at most two decimal places by formatting and parsing it back.
 */
package nz.co.zenteto.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

    public static float roundToTwoDecimals( float number ) {
        // US symbols keep '.' as the decimal separator so Float.valueOf can parse the text in any
        // locale; e.g. 3.14159 becomes "3.14" and then 3.14f.
        DecimalFormat df = new DecimalFormat( "#.##", new DecimalFormatSymbols( Locale.US ) );
        return Float.valueOf( df.format( number ) );
    }
}
