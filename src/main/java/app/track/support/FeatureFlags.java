/*
 * Holds a compile-time debug switch fixed to false, so isDebugMode always returns false.
 */
package app.track.support;

public class FeatureFlags {
    final private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }
}
