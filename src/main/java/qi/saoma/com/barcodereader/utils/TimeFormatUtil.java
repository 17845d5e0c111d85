/*
 * Converts a date text from one SimpleDateFormat pattern to another and hands back the input
 * unchanged when it cannot be converted.
 */
package qi.saoma.com.barcodereader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Rewrites date from fromPattern to toPattern; returns date unchanged when it does not parse.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            // For example, "2024-01-05 08:30:00" read with "yyyy-MM-dd HH:mm:ss" and written with
            // "MM/dd" gives "01/05".
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            if (d == null) {
                return date;
            }
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
        } catch (ParseException | IllegalArgumentException e) {
            // An invalid pattern throws IllegalArgumentException and, like text that does not
            // parse, returns the input.
            return date;
        }
    }
}
