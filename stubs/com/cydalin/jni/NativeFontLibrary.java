package com.cydalin.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the font library of the native editing engine (libNLE5x): registers font files
 * (a file, or the .ttf/.otf/.ttc files of a folder) under their file names.
 */
public class NativeFontLibrary {
    private static final List<String> FONTS = new ArrayList<>();

    public static synchronized void init() {
        FONTS.clear();
    }

    public static synchronized int getFontCount() {
        return FONTS.size();
    }

    public static synchronized String getFontName(int index) {
        return FONTS.get(index);
    }

    public static synchronized void addFonts(String path) {
        File file = new File(path);
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null) {
            return;
        }
        for (File font : files) {
            String name = font.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (font.isFile() && (ext.equals("ttf") || ext.equals("otf") || ext.equals("ttc"))) {
                String family = name.substring(0, dot);
                if (!FONTS.contains(family)) {
                    FONTS.add(family);
                }
            }
        }
    }
}
