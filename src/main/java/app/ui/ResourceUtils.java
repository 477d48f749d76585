/*
 * Gives static access to strings, colours, dimensions and drawables through one Application kept
 * in a static field. init must run before any other call, because every getter dereferences that
 * field and throws NullPointerException while it is null.
 */
package app.ui;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Reads the app's resources through the Application that init() was given. */
public final class ResourceUtils {
    private static Application application;

    private ResourceUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static String getString(int id) {
        return application.getString(id);
    }

    /**
     * getString, formatString and getFormattedString all call Context.getString(id, args), which
     * fills the resource text's format arguments as String.format does.
     */
    public static String getString(int id, Object... args) {
        return application.getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return application.getString(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return application.getString(id, args);
    }

    /**
     * Goes through getString, so the result is a plain String and any styling spans in the
     * resource are dropped.
     */
    public static String getText(int id) {
        return application.getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(application, id);
    }

    public static float getDimension(int id) {
        // The dimension is converted to pixels for the current display and returned as an
        // unrounded float.
        return application.getResources().getDimension(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(application, id);
    }
}
