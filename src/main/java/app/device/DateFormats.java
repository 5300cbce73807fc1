/*
 * Formats the current moment as eight-digit date stamps in the default time zone, with a new
 * formatter on each call.
 */
package app.device;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {

    /**
     * Pattern "MMyyyydd": two-digit month, four-digit year, then two-digit day.
     */
    public static String getMonthYearDayStamp() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMyyyydd");
        return simpleDateFormat.format(date);
    }

    /**
     * Pattern "MMddyyyy": two-digit month, two-digit day, then four-digit year.
     */
    public static String getDayMonthYearStamp() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyy");
        return simpleDateFormat.format(date);
    }
}
