/*
 * Static file helpers that take paths or Files. A null path counts as absent or gives an empty
 * name. writeFile and copyStream report IO errors as false after printing a stack trace. delete
 * removes a folder's contents depth first before the folder itself.
 */
package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/** File helpers: existence, create, write, copy, rename and delete, names and extensions. */
public final class FileUtils2 {
    private FileUtils2() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** A readable file with content. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // An empty or unreadable file fails, and so does a folder.
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    public static boolean isImage(File file) {
        // Goes by the name's extension only, ignoring case; the file's content is not read.
        String ext = getFileExtension(file.getName()).toLowerCase(Locale.ROOT);
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("webp")
                || ext.equals("bmp") || ext.equals("gif");
    }

    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Taken after the last dot of the name alone: "clip.tar.gz" gives "gz", "/a.b/readme"
        // gives "" and ".nomedia" gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String normalize(String text) {
        // NFC turns an "e" followed by a combining acute accent into the single character "é", so
        // the same name in either form compares equal.
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    public static File createFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // The File is returned even when creation fails; an existing file is left as it is.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Makes the folder; with clear, also empties it. */
    public static boolean prepareDir(File dir, boolean clear) {
        if (clear && dir.exists()) {
            // With clear, the folder itself is deleted and then made anew, so it ends up empty.
            delete(dir);
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean writeFile(File file, String content) {
        // Any old content is overwritten; the text is written as UTF-8.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyStream(InputStream in, File target) {
        if (in == null) {
            return false;
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Past the null check, the input is passed to StreamUtils.closeStream on every path,
            // so callers should not use it afterwards.
            StreamUtils.closeStream(in);
        }
    }

    /** Renames the file at oldPath to newName in the same folder. */
    public static boolean renameFile(String oldPath, String newName) {
        File file = new File(oldPath);
        // The new name is taken relative to oldPath's folder; the result is false if the file is
        // missing or renameTo fails.
        return file.exists() && file.renameTo(new File(file.getParentFile(), newName));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so a file goes straight to its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The children's results are ignored; if any child remains, deleting this non-empty folder
        // returns false.
        return file.delete();
    }
}
