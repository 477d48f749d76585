package app.log;

import android.app.Application;
import android.util.Log;

/**
 * The app's one android.util.Log wrapper. Every call takes a tag and a message; nothing is printed while
 * logging is off or below the level set through {@link #config(Application)}.
 */
public final class Logger {
    static volatile boolean enabled = true;
    static volatile int level = Log.VERBOSE;

    private Logger() {
    }

    public static LogConfig config(Application application) {
        return new LogConfig();
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (enabled && priority >= level) {
            Log.println(priority, tag == null ? "Logger" : tag, String.valueOf(msg));
        }
    }
}
