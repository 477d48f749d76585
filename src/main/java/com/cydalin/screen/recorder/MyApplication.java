/*
 * Sets up process-wide state when the app process starts and holds a few static values that other
 * code reads and writes through the getters and setters here. onCreate stores the application
 * context first, then initializes several singletons, installs a crash handler, creates a
 * directory on external storage and registers analytics properties. The crash handler runs before
 * the default one: it calls TrackEventManager.scheduleQuit, logs the stack trace, writes a crash
 * report through writeCrashLog, and then passes the exception on to the handler it wrapped, except
 * for TimeoutException.
 */
package com.cydalin.screen.recorder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.DeviceUtils;
import com.sensorsdata.analytics.android.sdk.util.NetworkUtils;
import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import app.core.AppDelegate;
import app.log.Logger;
import shared.base.common.net.NetworkInfo;
import app.ui.FileUtils2;
import app.ui.MmkvPrefs;
import app.asset.cache.ResourceManager;
import app.settings.SettingsStore;
import d.h.g.a.storage.StoragePaths;
import app.track.support.SystemInfoUtils;
import app.util.LocaleUtil;
import app.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import okhttp3.Authenticator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    public static Context appContext;
    public static int activityCount;
    public static Intent mediaProjectionIntent;

    /**
     * Thin static entry point the crash handler uses to reach writeCrashLog.
     */
    public static void handleCrash(Thread thread, Throwable throwable) {
        writeCrashLog(thread, throwable);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static Intent getMediaProjectionIntent() {
        return mediaProjectionIntent;
    }

    public final void initSensorsAnalytics() {

        // Builds a new object each time the supplier is called, so ostime is the time of that
        // call; any exception is printed and null is returned.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(() -> {
            try {
                JSONObject superProperties = new JSONObject();
                superProperties.put("pver", SystemInfoUtils.getVersionName(getApplicationContext()));
                superProperties.put("ostime", System.currentTimeMillis());
                return superProperties;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });

        // 设置属性
        JSONObject properties = new JSONObject();
        // A JSONException from any put skips profileSet for the whole batch, but trackAppInstall
        // below still runs.
        try {
            properties.put("tid", "UA-inScrn-Android");
            properties.put("pid", 12024);
            properties.put("pbrand", getString(R.string.app_name));
            properties.put("pver", SystemInfoUtils.getVersionName(this));
            properties.put("version_code", SystemInfoUtils.getVersionCode(this));
            properties.put("oszone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            properties.put("pbrand", getString(R.string.app_name));
            properties.put("psource", "");
            properties.put("plang", LocaleUtil.getLanguageTag());
            properties.put("osbit", SystemInfoUtils.is32Bit() ? "32" : "64");
            properties.put("ostype", "Android");
            properties.put("oslang", LocaleUtil.getLanguage2());
            properties.put("ip", NetworkInfo.getIpAddress());
            properties.put("os_version", Build.VERSION.RELEASE);
            properties.put("lib_version", SensorsDataAPI.sharedInstance().getSDKVersion());
            properties.put("manufacturer", DeviceUtils.getManufacturer());
            properties.put("model", DeviceUtils.getModel());
            properties.put("os", "Android");
            properties.put("wifi", NetworkInfo.getWifi(this));
            properties.put("network_type", NetworkUtils.networkType(this));
            // getDeviceSize is called once for each dimension; index 0 is read as the width and
            // index 1 as the height.
            properties.put("screen_width", DeviceUtils.getDeviceSize(this)[0]);
            properties.put("screen_height", DeviceUtils.getDeviceSize(this)[1]);
            properties.put("lib", "Android");
            properties.put("recvtime", System.currentTimeMillis());
            SensorsDataAPI.sharedInstance().profileSet(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().trackAppInstall();
    }

    /**
     * Wraps whatever default handler is already installed, so the earlier handler still runs after
     * this one for every exception except TimeoutException.
     */
    public final void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initializer runs, so getAppContext already returns this instance
        // during the calls below.
        appContext = this;
        AppDelegate.getInstance().init(this);
        installCrashHandler();
        createNleDirectory();
        SettingsStore.getInstance().init(this);
        MmkvPrefs.getInstance(this);
        ResourceManager.init(this, Authenticator.NONE);

        TrackEventManager.init(this, "12024");
        initSensorsAnalytics();
    }

    public static void setActivityCount(int i) {
        activityCount = i;
    }

    public static void setMediaProjectionIntent(Intent intent) {
        mediaProjectionIntent = intent;
    }

    /**
     * mkdir creates only the last path segment and its result is not checked, so the directory
     * appears only if its parent already exists.
     */
    public void createNleDirectory() {
        File file = new File("/sdcard/nle/");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Keeps the handler that was installed before it and delegates to that handler after recording
     * the crash.
     */
    public static class CrashReportHandler implements Thread.UncaughtExceptionHandler {

        public final Thread.UncaughtExceptionHandler previousHandler;

        public CrashReportHandler(Thread.UncaughtExceptionHandler previousHandler) {
            this.previousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Runs before logging and before the crash file is written.
            TrackEventManager.scheduleQuit();
            Logger.e("MyApplication", "uncaughtException: crash == " + Log.getStackTraceString(e));
            MyApplication.handleCrash(t, e);
            // TimeoutException is logged but not passed on to the previous handler
            if (e instanceof TimeoutException) {
                return;
            }
            previousHandler.uncaughtException(t, e);
        }

    }

    /**
     * Builds a plain-text report with header lines for thread, time, device, version and locale,
     * then the throwable, its cause and its stack frames, each prefixed with a tab and "at ".
     */
    public static void writeCrashLog(Thread thread, Throwable throwable) {
        File crash = new File(StoragePaths.getCacheDir().getPath(), "crash.log");
        StringBuilder content = new StringBuilder();
        content.append("thread:")
                .append(thread.getName()).append('\n');
        content.append("time:")
                .append(TimeUtils.formatTime(System.currentTimeMillis())).append('\n');
        content.append("device:")
                .append(Build.BRAND)
                .append(" ")
                .append(Build.MODEL)
                .append(" ")
                .append(Build.VERSION.SDK_INT)
                .append('\n');
        content.append("version:")
                .append(69).append('\n');
        content.append("lang:").append(Locale.getDefault()).append('\n');
        content.append(throwable.toString()).append('\n');
        // When there is no cause, StringBuilder appends the text "null" on this line.
        content.append(throwable.getCause()).append('\n');
        for (StackTraceElement data : throwable.getStackTrace()) {
            content.append("\tat ").append(data).append('\n');
        }

        // The header is written even when there are no suppressed exceptions; for each suppressed
        // exception only its stack frames are added, not its message.
        content.append("\nSuppressed Exception:\n");
        for (Throwable suppressed : throwable.getSuppressed()) {
            for (StackTraceElement ste : suppressed.getStackTrace()) {
                content.append("\tat ").append(ste).append('\n');
            }
        }
        // If createNewFile fails, the error is printed and writeFile is still called.
        if (!crash.exists()) {
            try {
                crash.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtils2.writeFile(crash, content.toString());
    }
}
