/*
 * Keeps recorder settings in an MMKV store with id "RecorderSettings", opened again on each call,
 * and keeps the save directory paths in memory. One shared instance is created when the class
 * loads. init must run before anything else: it initializes MMKV and fills in the directory
 * fields, which stay null until it runs. Each getter decodes one key with a default, and the
 * matching setter writes the same key. getVideoSize turns the stored resolution into pixel
 * dimensions.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Size;

import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;

import app.settings.model.AudioSource;
import app.settings.model.Resolution;

import java.io.File;

public final class SettingsStore {
    public static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * Both paths are set only by init; currentSaveDir starts equal to saveDirectory, and this
     * class has no method that changes it.
     */
    public String saveDirectory;
    public String currentSaveDir;

    public void init(Context context) {
        // MMKV has to be initialized before any mmkvWithID call, including the getAudioSource read
        // a few lines below.
        MMKV.initialize(context);

        // Resolves the "inScrn" folder under the public DCIM directory; the folder itself is not
        // created here.
        saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "inScrn").getAbsolutePath();
        currentSaveDir = saveDirectory;

        // Without microphone permission, any stored source other than mute or none is replaced
        // with FROM_MUTE: a stored 1 (FROM_MIC) becomes 0, while a stored -1 stays -1.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!hasNoAudioSource()) {
                setAudioSource(AudioSource.FROM_MUTE.getValue());
            }
        }
    }

    public void setAudioSource(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_audio_source", value);
    }

    public void setBitrate(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_bitrate", value);
    }

    public int getFps() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_fps", 0);
    }

    public int getOrientation() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_orientation", 0);
    }

    public void setOrientation(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_orientation", value);
    }

    public int getResolution() {
        // With no stored value this falls back to AUTO, whose value is 0.
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_resolution", Resolution.AUTO.getValue());
    }

    public String getCurrentSaveDir() {
        return currentSaveDir;
    }

    public boolean isFloatViewEnabled() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeBool("enable_float_view", true);
    }

    public boolean isWatermarkEnabled() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeBool("settings_enable_watermark", true);
    }

    /**
     * fromValue maps any unknown int to FROM_MIC, so an unrecognized stored value counts as having
     * an audio source.
     */
    public boolean hasNoAudioSource() {
        AudioSource audioSource = AudioSource.fromValue(getAudioSource());
        return audioSource == AudioSource.FROM_MUTE || audioSource == AudioSource.FROM_NONE;
    }

    public boolean isScreenshotInMenuEnabled() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeBool("settings_show_screenshot_in_menu", true);
    }

    public int getBitrate() {
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_bitrate", 0);
    }

    public int getCountdown() {
        // With no stored value the countdown defaults to 3.
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_countdown", 3);
    }

    public void setCountdown(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_countdown", value);
    }

    public void setFps(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_fps", value);
    }

    public String getSaveDirectory() {
        return saveDirectory;
    }

    public void setResolution(int value) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_resolution", value);
    }

    public void setWatermarkEnabled(boolean enable) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_enable_watermark", enable);
    }

    public void setScreenshotInMenu(boolean enable) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("settings_show_screenshot_in_menu", enable);
    }

    public int getAudioSource() {
        // The default is FROM_NONE (-1), so a store with no saved value reports no audio source,
        // and init leaves it unchanged.
        return MMKV.mmkvWithID("RecorderSettings", 2).decodeInt("settings_audio_source", AudioSource.FROM_NONE.getValue());
    }

    public void setFloatViewEnabled(boolean enableFloatView) {
        MMKV.mmkvWithID("RecorderSettings", 2).encode("enable_float_view", enableFloatView);
    }

    /**
     * The result is always landscape, with width larger than height. screenHeight matters only for
     * AUTO: 3200 gives 1920x1080 and 2400 gives 1280x720. The fixed presets map to their own
     * sizes, for example SD to 640x480.
     */
    public Size getVideoSize(int screenHeight) {
        Resolution targetResolution;
        int width;
        int height;
        targetResolution = Resolution.fromValue(getInstance().getResolution());
        if (targetResolution == Resolution.AUTO) {
            if (screenHeight > 2560) {
                width = 1920;
                height = 1080;
            } else {
                width = 1280;
                height = 720;
            }
        } else {
            switch (targetResolution) {
                case FLUENT:
                    width = 480;
                    height = 360;
                    break;
                case SD:
                    width = 640;
                    height = 480;
                    break;
                case HD:
                    width = 1280;
                    height = 720;
                    break;
                case FHD:
                    width = 1920;
                    height = 1080;
                    break;
                default:
                    width = 1280;
                    height = 720;
                    break;
            }
        }
        return new Size(width, height);

    }
}
