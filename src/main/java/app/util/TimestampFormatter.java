/*
 * Formats the current time, or a given epoch time in milliseconds, as "yyyy-MM-dd HHmmss" in the
 * default time zone, with no separators inside the time part.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimestampFormatter {
    public static String formatNow() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        Calendar cal = new GregorianCalendar();
        return formatter.format(cal.getTime());
    }

    public static String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        // The long is boxed and DateFormat.format(Object) reads a Number as milliseconds since the
        // epoch.
        return formatter.format(time);
    }
}
