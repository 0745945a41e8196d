/*
 * Checks that a list of dates steps forward by exactly one calendar day each time, comparing full
 * timestamps in the default time zone.
 */
package nz.co.zenteto.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateSequenceUtils {
    /**
     * Each date minus one day must equal the date before it in the list, including the time of
     * day, so 1 March 09:00 then 2 March 10:00 fails. An empty list or a list with one date gives
     * true.
     */
    public static boolean areConsecutiveDays(List<Date> days) {
        Calendar calendar = Calendar.getInstance();

        Date earlierDay = null;
        for (Date day : days) {
            calendar.setTime(day);
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            if (!calendar.getTime().equals(earlierDay) && earlierDay != null) {
                return false;
            }
            earlierDay = day;
        }
        return true;
    }

}
