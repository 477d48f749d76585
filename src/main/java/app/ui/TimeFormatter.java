/*
 * Converts tick counts to display strings. formatFrames and formatRange read ticks as frames at 30
 * per second, and the other methods read them as milliseconds. Every method drops sub-units by
 * integer division and shows hours only when they are nonzero.
 */
package app.ui;

import java.util.Locale;

public class TimeFormatter {
    /**
     *  timeLine 表示用
     * @param tick frame count at 30 frames per second
     * @return 00:00 | 0:00:00
     */
    public static String formatFrames(long tick) {
        // For example, 4500 frames is 150 s, which formats as 02:30.
        long second = tick / 30;
        long hour = second / 3600;
        long minute = second / 60 % 60;
        second = second % 60;

        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    public static String formatMillisTenths(long tick) {
        // Tenths are truncated, not rounded. For example, 83450 ms gives tenths 4 and 83 s, which
        // formats as 1:23.4.
        long tenthsSecond = tick / 100 % 10;
        long second = tick / 1000;
        long hour = second / 3600;
        long minute = second / 60 % 60;
        second = second % 60;

        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d.%1d", hour, minute, second, tenthsSecond);
        }
        return String.format(Locale.US, "%d:%02d.%1d", minute, second, tenthsSecond);
    }

    public static String formatClock(long tick) {
        long second = tick / 1000;
        long hour = second / 3600;
        long minute = second / 60 % 60;
        second = second % 60;

        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        // Minutes are not zero-padded, so 65000 ms gives 1:05.
        return String.format(Locale.US, "%d:%02d", minute, second);
    }

    /*
    :00 | 0:00 | 0:00:00
     */
    public static String formatClockShort(long tick) {
        long second = tick / 1000;
        long hour = second / 3600;
        long minute = second / 60 % 60;
        second = second % 60;

        // 5000 ms gives :05 with no minute digit, 65000 ms gives 1:05, and 3725000 ms gives
        // 1:02:05.
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }else if (minute >0) {
            return String.format(Locale.US, "%d:%02d", minute, second);
        }else {
            return String.format(Locale.US, ":%02d", second);
        }
    }

    public static String formatRange(long inPoint, long outPoint) {
        // Both points are frame counts, formatted as in formatFrames.
        return formatFrames(inPoint) + " | " + formatFrames(outPoint);
    }
}
