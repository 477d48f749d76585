package datatrack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the vendor's local tracking cache (not served here). initDataDir names the folder; the basic
 * info and the saved properties go to basic.json there, and each reported event is appended as one JSON line
 * to events.log, with the properties merged in. The device id is made once and kept in device_id.
 */
public final class CommonUtils {
    private static File dataDir;
    private static final JSONObject basic = new JSONObject();

    private CommonUtils() {
    }

    public static synchronized void initDataDir(String path, String appName) {
        dataDir = new File(path);
        dataDir.mkdirs();
        put(basic, "app_name", appName);
    }

    public static synchronized void saveBasicInfo(String trackId, int productId, String version, int timeZone,
                                                  String ip, String language, String osName, String osVersion,
                                                  int osBit, String osLanguage, long installTime, String channel,
                                                  String userId) {
        put(basic, "trackid", trackId);
        put(basic, "pid", productId);
        put(basic, "pver", version);
        put(basic, "tzone", timeZone);
        put(basic, "ip", ip);
        put(basic, "lang", language);
        put(basic, "os_name", osName);
        put(basic, "os_ver", osVersion);
        put(basic, "os_bit", osBit);
        put(basic, "os_lang", osLanguage);
        put(basic, "install_time", installTime);
        put(basic, "channel", channel);
        put(basic, "uid", userId);
        write("basic.json", basic.toString(), false);
    }

    public static synchronized void saveProperty(String key, String value) {
        put(basic, key, value);
        write("basic.json", basic.toString(), false);
    }

    /** Appends one event; delayMs is kept with it as the vendor's upload delay. */
    public static synchronized void report(String event, String page, String params, long delayMs) {
        JSONObject line = new JSONObject();
        put(line, "event", event);
        put(line, "page", page);
        put(line, "params", params);
        put(line, "delay", delayMs);
        put(line, "time", System.currentTimeMillis());
        put(line, "basic", basic);
        write("events.log", line + "\n", true);
    }

    public static synchronized String getDeviceId() {
        File file = dataDir == null ? null : new File(dataDir, "device_id");
        if (file != null && file.exists()) {
            try {
                return new String(java.nio.file.Files.readAllBytes(file.toPath())).trim();
            } catch (IOException ignored) {
                // made again below
            }
        }
        String id = UUID.randomUUID().toString();
        write("device_id", id, false);
        return id;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are never null here
        }
    }

    private static void write(String name, String text, boolean append) {
        if (dataDir == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dataDir, name), append)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
