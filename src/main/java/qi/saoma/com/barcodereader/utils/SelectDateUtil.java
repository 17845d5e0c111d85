/*
 * Opens the system date picker preset from a "yyyy-M-d" text, falling back to today.
 */
package qi.saoma.com.barcodereader.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class SelectDateUtil {

    /**
     * Opens a date picker set to currentDate ("yyyy-M-d"), or to today when it cannot be read.
     */
    public static void showDatePickDialog(Context context, DatePickerDialog.OnDateSetListener listener, String currentDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (currentDate != null) {
            // "2024-3-7" splits into 2024, 3 and 7, and the month becomes 2 because Calendar and
            // DatePickerDialog count months from 0. Any other number of parts, or a part that is
            // not a number, keeps today.
            String[] parts = currentDate.trim().split("-");
            if (parts.length == 3) {
                try {
                    int y = Integer.parseInt(parts[0]);
                    int m = Integer.parseInt(parts[1]);
                    int d = Integer.parseInt(parts[2]);
                    // Assigned only after all three parts parse, so a bad day never leaves a
                    // half-changed date.
                    year = y;
                    month = m - 1;
                    day = d;
                } catch (NumberFormatException e) {
                    // keeps today
                }
            }
        }
        new DatePickerDialog(context, listener, year, month, day).show();
    }
}
