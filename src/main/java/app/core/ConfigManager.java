package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.cydalin.business.main.CloudConfig;
import com.cydalin.business.main.LocalConfig;

import app.config.JsonConfig;
import app.ui.HashUtil;

import java.io.File;
import java.util.UUID;

/**
 * Centralize configuration persistence.
 */
public class ConfigManager {
    public JsonConfig<LocalConfig> configStore;
    public SharedPreferences prefs;

    /**
     * Open a Config file in the application's files directory
     */
    public static <Config> JsonConfig<Config> openConfig(Application app, String filePath, Class<Config> clazz) {
        File file = new File(app.getFilesDir(), filePath);
        return JsonConfig.open(file.getAbsolutePath(), clazz);
    }

    /**
     *  Initialize Configs.
     */
    public void init(Application app) {
        // These preferences are stored apart from the JSON file of the same name opened below, so
        // the two never clash.
        prefs = app.getSharedPreferences("cfg_local.json", android.content.Context.MODE_PRIVATE);
        configStore = openConfig(app, "cfg_local.json", LocalConfig.class);
        openConfig(app, "cfg_cloud.json", CloudConfig.class);
        // Must run after prefs and configStore are assigned, because it reads both.
        ensureDeviceId(app);
    }

    /**
     * Ensure that a unique Device ID is generated for this device.
     *
     * @param app An instance of the Application class.
     */
    public final void ensureDeviceId(Application app) {
        LocalConfig localConfig = configStore.get();
        // A stored id is kept for good; a new one is made only when the field is null or empty.
        if (localConfig.dev_id == null || localConfig.dev_id.isEmpty()) {
            String deviceId = loadOrCreateDeviceId(app);
            localConfig.dev_id = deviceId;
            configStore.save();
        }
    }
    public String getDeviceId() {
        return configStore.get().dev_id;
    }

    /**
     * Load or create a unique Device ID.
     *
     * @param app An instance of the Application class to which this object is attached.
     * @return The loaded or created Device ID.
     */
    public final String loadOrCreateDeviceId(Application app) {
        // The id is also kept in preferences, so losing the JSON config reuses it instead of
        // making a new one.
        String deviceID = prefs.getString("dev_id", null);
        if (deviceID == null || deviceID.isEmpty()) {
            deviceID = generateDeviceId(app);
            prefs.edit().putString("dev_id", deviceID).apply();
        }
        return deviceID;
    }

    /**
     * Generate a unique Device ID from hardware information.
     *
     * @param application A context of the application.
     * @return A unique Device ID.
     */
    @SuppressLint("HardwareIds")
    public final String generateDeviceId(Context application) {
        Context appContext = application.getApplicationContext();
        String serial = null;

        // On API 26 and up, a value is read only when READ_PHONE_STATE is granted; otherwise
        // serial stays null and falls through to a random UUID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                serial = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            serial = Build.SERIAL;
        }
        // Build.SERIAL reports "unknown" when the real value is not available.
        if ("unknown".equals(serial)) {
            serial = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (serial == null || serial.isEmpty()) {
            // Last resort: a random id, which stays stable only while one of the two stores keeps
            // it.
            serial = UUID.randomUUID().toString();
        }
        // Only the hash of the hardware value is stored, never the raw value.
        return HashUtil.hash(serial);
    }

}
