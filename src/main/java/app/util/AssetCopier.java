/*
 * Copies the bundled "nle" and "logo" asset trees into app storage and reports completion in two
 * ways: through the shared static flag copyDone and through a local broadcast. copyAssetsIfNeeded
 * must run first because it creates copyDone. It then either schedules copyAssets on the app
 * executor or, when prefs say the copy already happened, compares the stored byte total with the
 * current on-disk size to decide copyDone. copyPath recurses over asset listings and adds each
 * written file's length to the shared copiedBytes counter, which copyAssets resets before a run
 * and then persists.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import app.core.AppDelegate;
import app.track.support.FeatureFlags;
import app.ui.MmkvPrefs;
import app.ui.StreamUtils;
import app.io.FileCopier;
import app.log.Logger;
import d.h.g.a.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetCopier {
    /**
     * Incremented by copyPath and reset to zero by copyAssets before and after a run;
     * copyAssetsIfNeeded reloads it from prefs instead.
     */
    public static long copiedBytes;
    /**
     * Replaced with a fresh false flag on every copyAssetsIfNeeded call, so it is null until that
     * first call.
     */
    public static AtomicBoolean copyDone;

    public static String getAssetsDirPath(Context context) {
        return context.getExternalFilesDir("") + File.separator + "assets";
    }

    public static boolean needsCopy() {
        int copyStatus = MmkvPrefs.getInt("nle_copy_status", 0);
        // Bit 0 is the done bit and the higher bits hold a marker. copyAssets writes (615 << 1) |
        // 1 = 1231, which reads back here as bit 0 set and 1231 >> 1 = 615. Any other stored
        // value, including the default 0, counts as not copied.
        boolean copied = ((copyStatus & 0x01) == 0x01) && ((copyStatus >> 1) == 615);
        // In release builds only the packed status decides.
        if (!FeatureFlags.isDebugMode()) {
            return !copied;
        }

        String targetQaName = "6.2.0-qa01";
        String qaName = MmkvPrefs.getString("qa_name", null);
        // In debug builds the status counts only when the stored qa_name equals the one copyAssets
        // writes; a null or different name forces a copy.
        if (targetQaName.equals(qaName)) {
            return !copied;
        }
        // Force copy in debug when version is different
        return true;
    }

    public static boolean copyAssetsIfNeeded() {
        copyDone = new AtomicBoolean(false);
        if (needsCopy()) {
            // The copy runs off the calling thread, and false tells the caller the assets are not
            // ready yet. Completion arrives later through copyDone and notifyCopyResult.
            AppDelegate.getInstance().getExecutor().execute(AssetCopier::copyAssets);
            return false;
        }else{
            copiedBytes = MmkvPrefs.getLong("nle_copy_size", 0);
            long nleSize = getDirSize(new File(AppDelegate.getInstance().getNleDir()));
            long logoSize = getDirSize(new File(AppDelegate.getInstance().getLogoDir()));
            long curDirSize = nleSize + logoSize;
            // copyDone is set only when the files on disk total exactly what the last copy wrote.
            // A changed or partly deleted tree leaves it false while the method still returns
            // true.
            if (copiedBytes==curDirSize) {
                copyDone.getAndSet(true);
            }
            return true;
        }
    }

    public static void copyPresetProject() {
        // Runs once per install: the version pref is set to 1 even if copyPath returns false, so a
        // failed preset copy is not retried.
        int version = MmkvPrefs.getInt("PRESET_PROJECT_VERSION", 0);
        if (version < 1) {
            copyPath(AppDelegate.getInstance().getContext(), "project", StoragePaths.getProjectDir());
            MmkvPrefs.putInt("PRESET_PROJECT_VERSION", 1);
        }
    }

    public static void copyAssets() {
        copiedBytes = 0;
        Context context = AppDelegate.getInstance().getContext();
        try {
            String curVersionAssetsPath = getAssetsDirPath(context);
            // Deletes the external assets folder and the logo and nle folders under the files
            // directory before the fresh copy.
            FileCopier.deleteFile(new File(curVersionAssetsPath));
            FileCopier.deleteDir(context.getFilesDir() + File.separator + "logo");
            FileCopier.deleteDir(context.getFilesDir() + File.separator + "nle");

            boolean copied = copyPath(context, "nle", AppDelegate.getInstance().getNleDir());
            // With &=, logo is still attempted when nle failed, and a failure in either tree fails
            // the whole run.
            copied &= copyPath(context, "logo", AppDelegate.getInstance().getLogoDir());
            if (!copied) {
                throw new Exception("asset copy incomplete");
            }

            // copyAssetsIfNeeded later compares this stored total against the size found on disk.
            MmkvPrefs.putLong("nle_copy_size", copiedBytes);
            copiedBytes = 0;
            // Writes 1231 so needsCopy returns false from now on; in debug builds it also needs
            // the qa_name written next.
            MmkvPrefs.putInt("nle_copy_status", (615 << 1) | 0x01);
            MmkvPrefs.putString("qa_name", "6.2.0-qa01");
            copyDone.getAndSet(true);
            notifyCopyResult(true);
            Logger.log("copyAssets", "copyAssets: success");
        } catch (Exception e) {
            Logger.log("copyAssets", "copyAssets: " + e.getMessage());
            e.printStackTrace();
            notifyCopyResult(false);
        }
    }

    /**
     * Copies an asset path recursively. A non-empty listing is a directory; an empty one is opened
     * as a file. Each entry catches its own errors, so a failed file is only logged and its
     * siblings still copy; false is returned when any entry failed.
     */
    public static boolean copyPath(Context context, String from, String to) {
        boolean copied = true;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // list returns names one level deep, and an empty array is taken to mean the path is a
            // file.
            String[] dir = context.getAssets().list(from);
            if (dir.length > 0) {
                File file = new File(to);
                file.mkdirs();
                for (String subPath : dir) {
                    // Every child is attempted even after an earlier one failed; &= keeps any
                    // false.
                    copied &= copyPath(context, from + "/" + subPath, to + "/" + subPath);
                }
            } else {
                inputStream = context.getAssets().open(from);
                outputStream = new FileOutputStream(new File(to));
                byte[] buffer = new byte[32768];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                // Counts the length of the file as written on disk, not the bytes read.
                copiedBytes += new File(to).length();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks only this entry as failed; for a directory, a listing failure skips all its
            // children.
            copied = false;
        } finally {
            StreamUtils.closeStream(inputStream);
            StreamUtils.closeStream(outputStream);
        }
        return copied;
    }

    // 递归计算目录大小
    public static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            // listFiles returns null for a missing or non-directory path. The resulting exception
            // is caught and the size summed so far is returned, which is 0 in that case.
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 单位B
        return size;
    }

    /**
     * Uses the same string as action and boolean extra key, and LocalBroadcastManager delivers it
     * only to receivers registered in this process.
     */
    public static void notifyCopyResult(boolean isSuc) {
        Intent intent = new Intent();
        intent.putExtra("com.cydalin.screen.recorder.ASSETS_COPY_SUC", isSuc);
        intent.setAction("com.cydalin.screen.recorder.ASSETS_COPY_SUC");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppDelegate.getInstance().getApplication()).sendBroadcast(intent);
    }
}
