/*
 * Static file helpers that delegate to FileUtils2; copy opens the source stream, and deleteDir
 * turns the path into a File.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.ui.FileUtils2;

/** Copies and deletes files and folders by path. */
public final class FileCopier {
    private FileCopier() {
    }

    public static boolean copy(String src, String dst) {
        try {
            // A missing or unreadable source makes FileInputStream throw, and copy then returns
            // false.
            return FileUtils2.copyStream(new FileInputStream(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }

    public static boolean deleteDir(String path) {
        return FileUtils2.delete(new File(path));
    }
}
