/*
 * Resolves the app's storage folders and file paths using the context supplied by AppDelegate.
 * Most folder getters prefer the app-specific external files directory and fall back to the
 * internal files directory when external storage is unavailable, creating the folder along the
 * way. getTranscodeFilePath and getCompressedImagePath only build strings and create nothing, so
 * the matching folder getter must run first if the folder has to exist.
 */
package d.h.g.a.storage;

import android.content.Context;

import app.log.Logger;
import app.core.AppDelegate;
import app.settings.SettingsStore;

import java.io.File;

/**
 * 外部存储路径管理类
 */
public class StoragePaths {
    public static final String logTag = "b";
    /**
     * 导出文件目录
     */
    public static final String inScrnExportDir = SettingsStore.getInstance().getSaveDirectory()
            + File.separator
            + "inScrnExport";

    /**
     * 录音目录
     */
    public static String getRecordAudioDir() {
        Context context = AppDelegate.getInstance().getContext();
        File audioDir = context.getExternalFilesDir("recordAudio");
        if (audioDir != null) {
            // The mkdirs result is ignored. It also returns false for an existing folder, so the
            // path is returned either way.
            audioDir.mkdirs();
            return audioDir.getPath();
        } else {
            audioDir = new File(context.getFilesDir(), "recordAudio");
            audioDir.mkdirs();
            return audioDir.getPath();
        }
    }

    /**
     * Example: the name "clip" gives transcode/clip_transcode.mp4 under the external files
     * directory.
     */
    public static String getTranscodeFilePath(String name) {
        // Android/data/包名/files/transcode 存放转码后的文件
        return AppDelegate.getInstance().getContext().getExternalFilesDir("transcode")
                + File.separator + name + "_transcode" + ".mp4";
    }

    public static String getEffectPresetPath() {
        // Type 8 maps to the effects folder, so the preset data sits under resources/effects
        // followed by the suffix below.
        return getResourceTypePath(AppDelegate.getInstance().getContext(), 8) +
                "/effect_internal_preset_a/SquareBlur/Data";
    }

    /**
     * 缓存目录
     */
    public static File getCacheDir() {
        Context context = AppDelegate.getInstance().getContext();
        File dir = context.getExternalCacheDir();
        // Falls back to the internal cache directory when external storage is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 额外音频目录
     */
    public static String getExtraAudioDir() {
        Context context = AppDelegate.getInstance().getContext();
        File audioDir = context.getExternalFilesDir("extraAudio");
        if (audioDir != null) {
            audioDir.mkdirs();
            return audioDir.getPath();
        } else {
            audioDir = new File(context.getFilesDir(), "extraAudio");
            audioDir.mkdirs();
            return audioDir.getPath();
        }
    }

    /**
     * 字体目录
     */
    public static File getFontsDir() {
        // Nested inside getResourcesDir, which that call creates first.
        File file = new File(getResourcesDir(), "fonts");
        file.mkdirs();
        return file;
    }

    /**
     * 工程目录
     */
    public static String getProjectDir() {
        Context context = AppDelegate.getInstance().getContext();
        File dir = context.getExternalFilesDir("project");
        if (dir != null) {
            dir.mkdirs();
            return dir.getPath();
        } else {
            dir = new File(context.getFilesDir(), "project");
            dir.mkdirs();
            return dir.getPath();
        }
    }

    /**
     * 资源文件目录
     */
    public static File getResourcesDir() {
        Context context = AppDelegate.getInstance().getContext();
        File dir = context.getExternalFilesDir("resources");
        if (dir != null) {
            dir.mkdirs();
            return dir;
        } else {
            dir = new File(context.getFilesDir(), "resources");
            dir.mkdirs();
            return dir;
        }
    }

    /**
     * 转码文件目录
     */
    public static File getTranscodeDir() {
        Context context = AppDelegate.getInstance().getContext();
        File dir = context.getExternalFilesDir("transcode");
        if (dir != null) {
            dir.mkdirs();
            return dir;
        } else {
            dir = new File(context.getFilesDir(), "transcode");
            dir.mkdirs();
            return dir;
        }
    }

    public static String getDownloadDir() {
        File dir = new File(StoragePaths.getCacheDir(), "download");
        // Returns null only when the folder is absent and cannot be created, so callers must
        // handle null.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(logTag, "Failed to create file dir path---> " + "download");
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static File getCompressDir() {
        Context context = AppDelegate.getInstance().getContext();
        File dir = context.getExternalFilesDir("compress");
        if (dir != null) {
            dir.mkdirs();
            return dir;
        } else {
            dir = new File(context.getFilesDir(), "compress");
            dir.mkdirs();
            return dir;
        }
    }

    /**
     * Unlike the other getters, falls back to the internal cache directory rather than the files
     * directory, and creates nothing. Types 8, 4 and 5 map to effects, stickers and transitions
     * under resources; any other type yields an empty string.
     */
    public static String getResourceTypePath(Context context, int resourceType) {
        File cacheDir = context.getExternalFilesDir(null);
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        final File textureDir = new File(cacheDir, "resources");

        switch (resourceType) {
            case 8: {
                return new File(textureDir, "effects").getAbsolutePath();
            }
            case 4: {
                return new File(textureDir, "stickers").getAbsolutePath();
            }
            case 5: {
                return new File(textureDir, "transitions").getAbsolutePath();
            }
            default:
                return "";
        }
    }

    /**
     * Example: the name "img" gives compress/img_compress.png, the same folder that getCompressDir
     * creates.
     */
    public static String getCompressedImagePath(String name) {
        //Context.getExternalFilesDir(String type)表示指定类型的target目录

        return AppDelegate.getInstance().getContext().getExternalFilesDir("compress") + File.separator + name + "_compress.png";
    }
}
