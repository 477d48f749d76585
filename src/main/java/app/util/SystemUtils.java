package app.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;

import java.io.File;
import java.util.List;

public class SystemUtils {

    public static int dpToPx(int dp) {
        // The result is truncated, not rounded. For example, 10 dp at density 2.75 is 27.5 and
        // becomes 27.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppDelegate.getInstance().getApplication().getResources().getDisplayMetrics()));
    }


    public static int getVersionCode() {
        // getPackageInfo2 returns null when the lookup fails, and this dereference would then
        // throw.
        return getPackageInfo2().versionCode;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * is32Bit device
     */
    public static boolean is32BitDevice() {
        boolean is32bit = true;
        // Process.is64Bit exists only from API 23.
        if (Process.is64Bit()) {
            is32bit = false;
        }
        return is32bit;

    }


    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static PackageInfo getPackageInfo2() {
        PackageInfo packageInfo = null;
        try {
            Context context = AppDelegate.getInstance().getContext();
            // Looks up the app's own package. The result is null when the lookup throws
            // NameNotFoundException.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 檢查權限
     *
     * @param context
     * @return true:有權限，flase:未開啟權限
     */
    public static boolean hasStoragePermission(Context context) {
        // True only when both the read and the write storage permissions are granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判斷app是否在前台
     *
     * @param context
     * @return
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // The result is true unless some returned process has foreground importance, and an empty
        // list gives true.
        if (!CollectionUtils.isEmpty(runningProcesses)) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isInBackground = false;
                }
            }
        }

        return isInBackground;
    }


    public static boolean canRecordAudio(Context context) {
        boolean isPermission = true;
        // Probes the microphone by opening a 44.1 kHz stereo 16-bit recorder at its minimum buffer
        // size and trying to start it.
        int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize
        );
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        int audioStatus = audioRecord.getRecordingState();

        // Failing to reach the recording state, whether startRecording threw or not, is reported
        // as no permission. The recorder is released on both paths.
        if (audioStatus != AudioRecord.RECORDSTATE_RECORDING) {
            // recording could not start
            isPermission = false;
            audioRecord.release();

        } else {
            audioRecord.stop();
            audioRecord.release();
        }

        return isPermission;
    }


    public static boolean hasBrowser(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A URI with only the http scheme makes any app that can browse the web match the query.
        webIntent.setData(Uri.parse("http://"));
        final List<ResolveInfo> list = packageManager.queryIntentActivities(webIntent, 32);
        final int size = list == null ? 0 : list.size();
        return (size > 0);
    }

    public static boolean openUrl(final Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        boolean result = false;
        final Uri uri = Uri.parse(url);
        if (hasBrowser(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        } else {
            // With no browser installed, a toast is shown and the method returns false without
            // starting anything.
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static void shareFilePath(Context context, String videoPath) {
        // The path must not be null, or the File constructor throws.
        shareFile(context, new File(videoPath));
    }

    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Total device memory in bytes, as reported by ActivityManager.
        return mi.totalMem;
    }

    public static int colorWithAlpha(int color, float alpha) {
        // An alpha of 0 to 1 is scaled to 0 to 255 and rounded. For example, 0.5 gives 127.5 + 0.5
        // = 128.
        return Color.argb((int) (alpha * 255f + 0.5f), Color.red(color), Color.green(color), Color.blue(color));
    }


    public static void shareFile(Context context, File file) {
        // A null or missing file returns silently with no chooser shown.
        if (file == null || !file.exists()) return;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the manifest's FileProvider. The read grant lets the
                // receiving app open the content URI.
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, data);
            shareIntent.setType(getMimeType(file.getAbsolutePath()));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(shareIntent, "Share To");
            // NEW_TASK lets a non-Activity context start the chooser.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static String getMimeType(String filePath) {
        String mimeType = "*/*";

        // The retriever is released whether or not extraction succeeded.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (filePath != null) {
            try {
                retriever.setDataSource(filePath);
                String extracted = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (extracted != null) {
                    mimeType = extracted;
                }
            } catch (RuntimeException ignored) {

            }
        }
        try {
            retriever.release();
        } catch (Exception ignored) {

        }

        return mimeType;
    }


}
