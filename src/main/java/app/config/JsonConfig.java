/*
 * Reads a POJO from a JSON file with Gson when the file exists and parses. Otherwise it builds one
 * through the class's no-argument constructor. get returns that same object for in-place edits,
 * and save writes it back to the same path.
 */
package app.config;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/** A POJO kept as a JSON file: open() reads it (or makes a fresh one), save() writes it back. */
public final class JsonConfig<T> {
    private static final Gson GSON = new Gson();
    private final File file;
    private final T value;

    private JsonConfig(File file, T value) {
        this.file = file;
        this.value = value;
    }

    public static <T> JsonConfig<T> open(String path, Class<T> clazz) {
        File file = new File(path);
        T value = null;
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                // A read or parse error is logged, and open falls through to a fresh instance.
                value = GSON.fromJson(reader, clazz);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (value == null) {
            try {
                value = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without a usable no-argument constructor fails at once, so open never
                // returns a config with no value.
                throw new IllegalArgumentException(clazz + " needs a no-argument constructor", e);
            }
        }
        return new JsonConfig<>(file, value);
    }

    public T get() {
        return value;
    }

    public boolean save() {
        // Missing parent folders are created; a bare file name has no parent and skips this step.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileWriter truncates the old file before writing; save returns false on an I/O failure.
        try (Writer writer = new FileWriter(file)) {
            GSON.toJson(value, writer);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
