package qi.saoma.com.barcodereader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-M-d" texts (for example 2024-1-5), a form java.sql.Date.valueOf reads.
 */
public class TimeUtils {
    private static final String PATTERN = "yyyy-M-d";

    public static String getCurrentDateStr() {
        return format(Calendar.getInstance());
    }

    /**
     * Today moved by months (negative: back).
     */
    public static String getPassMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        return format(calendar);
    }

    /**
     * fromDate ("yyyy-M-d") moved by months; fromDate unchanged when it does not parse.
     */
    public static String getPassMonth(String fromDate, int months) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
            sdf.setLenient(false);
            Date date = sdf.parse(fromDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, months);
            return format(calendar);
        } catch (ParseException | NullPointerException e) {
            return fromDate;
        }
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(calendar.getTime());
    }
}
