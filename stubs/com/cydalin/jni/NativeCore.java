package com.cydalin.jni;

/**
 * Stand-in for the native editing engine (libNLE5x), which is not available here: keeps the
 * engine settings the app passes in.
 */
public class NativeCore {
    private static String resourcePath;
    private static String cachePath;
    private static int systemMemoryMb;

    public static void setResourcePath(String path) {
        resourcePath = path;
    }

    public static String getResourcePath() {
        return resourcePath;
    }

    public static void setCachePath(String path) {
        cachePath = path;
    }

    public static void setSystemARM(int memoryMb) {
        systemMemoryMb = memoryMb;
    }
}
