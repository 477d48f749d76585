/*
 * Holds app-wide state in one shared instance and forwards app foreground, background, active and
 * inactive transitions to an optional ActivityListener, logging each one. Startup runs through
 * init: attach stores the Application and sets up logging, config is loaded before the cache
 * because the cache is seeded with the config's device ID, then callbacks are registered and
 * resources are set up. The context and directory getters read the stored Application, so attach
 * must have run before they are called.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.ui.ResourceUtils;

import app.base.ActivityListener;
import app.base.AppInfo;
import app.base.AppLifecycleCallbacks;
import app.base.PlaybackHolder;
import app.cache.CacheInitializer;
import app.log.LogConfig;
import app.log.Logger;

import java.io.File;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppDelegate extends AppLifecycleCallbacks {
    public Application application;
    public ActivityListener listener;
    public int frameRate;
    /**
     * The SynchronousQueue stores no tasks and the maximum size is unbounded, so each task goes to
     * an idle thread or to a new one. With a core size of 0, threads that sit idle for 60 seconds
     * end.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue());
    public ConfigManager configManager;

    /**
     * Holder idiom: INSTANCE_ is built when the JVM first initializes this class, on first access.
     */
    public static class SingletonHolder {
        public static final AppDelegate INSTANCE_ = new AppDelegate();

        public static AppDelegate get() {
            return INSTANCE_;
        }
    }

    public static AppDelegate getInstance() {
        return SingletonHolder.get();
    }

    @Override
    public void onForeground(Activity activity) {
        Logger.info("FilmoraGo", "app onAppBecomingForeground");
        // The listener is optional; with none set, each transition is only logged.
        if(listener!=null) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onInactive(Activity activity) {
        Logger.info("FilmoraGo", "app onAppBecomingInactive");
        if(listener!=null) {
            listener.onInactive(activity);
        }
    }

    @Override
    public void onActive(Activity activity) {
        Logger.info("FilmoraGo", "app onAppBecomingActive");
        if(listener!=null) {
            listener.onActive(activity);
        }
    }

    @Override
    public void onBackground(Activity activity) {
        Logger.info("FilmoraGo", "app onAppBecomingBackground");
        if(listener!=null) {
            listener.onBackground(activity);
        }
    }

    public final void initConfig(Application app){
        configManager = new ConfigManager();
        configManager.init(app);
    }

    public final void attach(Application app) {
        this.application = app;
        this.setupLogger();
        this.logAppInfo(app);
    }
    /**
     * initConfig must run before initCache, which reads the device ID from configManager; the
     * other way round, configManager would still be null.
     */
    public final void initAll(Application app){
        initConfig(app);
        initCache(app);
        registerCallbacks();
    }
    public final void initCache(Application app){
        CacheInitializer.init(app,configManager.getDeviceId());
    }
    /**
     * Order matters: attach stores the Application that registerCallbacks and initAnalytics read.
     */
    public void init(Application app) {
        this.attach(app);
        this.initAll(app);
        this.initAnalytics(app);
    }
    public final void initAnalytics(Application app) {
        ResourceUtils.init(this.application);
    }

    public final void logAppInfo(Application app) {
        try {
            int versionCode = AppInfo.getVersionCode(app, app.getPackageName());
            String versionName = AppInfo.getVersionName(app);
            Logger.debug("FilmoraGo",AppInfo.getAppLabel(app) + " created ======= " + versionName + "-" + versionCode);
        } catch (Exception e) {
            // A failure reading package info is printed and swallowed, so startup continues.
            e.printStackTrace();
        }
    }

    public final void registerCallbacks() {
        PlaybackHolder.get().register(getInstance());
        PlaybackHolder.get().register(this.application);
    }

    /**
     * Builds the log configuration from the stored Application, which is why attach assigns
     * application before calling this; logging is switched on unconditionally.
     */
    public final void setupLogger() {
        LogConfig logConfig = Logger.config(application);
        logConfig.setEnabled(true);
        logConfig.setLevel(0);
        logConfig.apply();
    }

    public AppDelegate() {
    }

    /**
     * Returns the nle folder under the app's files directory with a trailing separator, e.g.
     * filesDir/nle/; the folder is not created here.
     */
    public String getNleDir() {
        return this.getContext().getFilesDir().getAbsolutePath() + File.separator + "nle" + File.separator;
    }

    public String getLogoDir() {
        return this.getContext().getFilesDir().getAbsolutePath() + File.separator + "logo" + File.separator;
    }

    public void clearCache() {
        PlaybackHolder.get().clear();
    }


    public Application getApplication() {
        return this.application;
    }

    /**
     * A frameRate of 0 or below falls back to 30: 0 gives 30, and 24 gives 24.
     */
    public int getFrameRate() {
        int rate = this.frameRate;
        if (this.frameRate <= 0) {
            rate = 30;
        }

        return rate;
    }

    public Context getContext() {
        return this.application.getApplicationContext();
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }
}
