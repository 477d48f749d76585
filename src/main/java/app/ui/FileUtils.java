/*
 * Unpacks a zip stream into a folder, optionally cutting leading path segments from each entry. It
 * returns true once every entry has been read, and false after printing a stack trace on any
 * IOException.
 */
package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Unpacks a zip stream into dir, dropping the first strip segments of each entry path. The
     * stream is closed. False on any error.
     */
    public static boolean unzip(InputStream in, File dir, int strip) {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            String base = dir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The limit strip+1 keeps the rest of the path whole. With strip 1,
                // "pack/img/a.png" gives "img/a.png", while an entry named just "pack" has too few
                // parts and is skipped.
                String[] parts = entry.getName().split("/", strip + 1);
                if (parts.length <= strip) {
                    continue;
                }
                File out = new File(dir, parts[strip]);
                String path = out.getCanonicalPath();
                // Entries whose canonical path falls outside dir, such as "../x", are skipped
                // rather than written.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since a zip need not list its folders
                // before their files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
