/*
 * Sends app analytics events to up to three sinks, each behind its own enable flag: a local file
 * cache fed through TrackPoster and CommonUtils, Firebase Analytics, and the SensorsDataAPI SDK.
 * init must run first. It stores the Application and product id, reads the install time, prepares
 * the cache directory and worker thread, sets Firebase default parameters and registers Sensors
 * super properties. trackAll sends one event to every enabled sink, while trackEvent and
 * trackFirebase each send a single key-value pair. Exposure observers call both single-pair paths
 * one second after a lifecycle owner resumes, unless it stops first.
 */
package com.cydalin.screen.recorder.trackevent.base

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.cydalin.screen.recorder.R
import app.core.AppDelegate
import app.track.support.FeatureFlags
import app.track.support.LocalIpFinder
import app.track.support.SystemInfoUtils
import app.track.support.TrackLogger
import app.track.support.TrackPoster
import app.util.LocaleUtil
import lib.platform.init.AppInitializer
import datatrack.CommonUtils
import java.io.File
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * 这个类用于管理统计事件
 */
object TrackEventManager {

    /**
     * Package last-update time in milliseconds, read by init. It stays 0 if package info was null,
     * and it is copied into the Firebase default bundle.
     */
    private var installTime = 0L

    //是否启用本地缓存统计方式，默认开启。
    private var localCacheEnabled = true

    //是否启用Firebase，默认开启。
    private var firebaseEnabled = true

    //是否启用神策后台统计，默认开启
    private var sensorsEnabled = true


    /**
     * Reused as pid, uid and psource in the Sensors super properties.
     */
    private var productId: String? = null
    /**
     * Set by init; later non-null assertions on it assume init has already run.
     */
    private var application: Application? = null
    /**
     * Created lazily by startTrackThread and nulled by the task that scheduleQuit posts, so a
     * later start builds a fresh thread.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Reused by every buildSingleBundle call, which clears it, so a returned bundle holds only the
     * latest pair.
     */
    private var sharedBundle: Bundle? = null

    @JvmStatic
    fun scheduleQuit() {
        // Returns early when caching is disabled, so no thread is started and nothing is posted.
        if (!localCacheEnabled) {
            //不启用本地缓存。
            return
        }
        startTrackThread()
        handler?.post {
            // Waits 3000 ms on the worker thread before quitting, so that messages queued before
            // the quit is reached can still run.
            CommonUtils.sleep(3000)
            // quitSafely lets messages already due finish but drops those scheduled later.
            handlerThread?.quitSafely()
            handlerThread = null
            handler = null
        }
    }

    /**
     * 组装基本数据，用于上报ga
     */
    private fun buildEventBundle(): Bundle {
        // Built once in init and set as Firebase default parameters, so these values reflect the
        // device state at init time.
        val bundle = Bundle()
        bundle.putString("trackid", "UA-inScrn-Android")
        bundle.putInt("pid", 12024)
        bundle.putString("pver", "1.1.0.69")
        // rawOffset is in milliseconds and excludes daylight saving; for example, UTC+8 gives
        // 28800000.
        bundle.putInt("tzone", TimeZone.getDefault().rawOffset)
        //本设备的ip地址
        bundle.putString("ip", LocalIpFinder.getLocalIpAddress())
        bundle.putString("lang", Locale.getDefault().displayLanguage)
        bundle.putString("os_name", "Android")
        //这个值是系统版本的代号
        bundle.putString("os_ver", Build.VERSION.CODENAME)
        bundle.putInt("os_bit", 64)
        bundle.putString("os_lang", Locale.getDefault().displayLanguage)
        bundle.putLong("install_time", installTime)
        bundle.putString("dev_brand", Build.BRAND)
        bundle.putString("dev_model", Build.MODEL)
        bundle.putString("country", Locale.getDefault().country)
        return bundle
    }


    /**
     * Needs application to be set, because of the non-null assertion below. In debug mode the
     * query chooses the test project, otherwise the release project.
     */
    private fun initSensorsData() {
        // The server comes from the setting sensors_server_url.
        val URL = application!!.getString(R.string.sensors_server_url) +
                if (FeatureFlags.isDebugMode()) "?project=UA_inScrn_Android_test" else "?project=UA_inScrn_Android"
        val configOptions = SAConfigOptions(URL)
        // 打开神策 App SDK 的 Debug 日志
        configOptions.enableLog(FeatureFlags.isDebugMode())
        // 不打通 WebView 页面数据
        configOptions.enableJavaScriptBridge(false)
        // Sends events in batches of 20, or on a timer of 5 s in debug mode and 60 s otherwise.
        configOptions.setFlushBulkSize(20).setFlushInterval(if (FeatureFlags.isDebugMode()) (5 * 1000) else 60 * 1000)
        // 开启可视化全埋点
        configOptions.enableVisualizedAutoTrack(true)
        configOptions.enableTrackAppCrash()
        SensorsDataAPI.startWithConfigOptions(application, configOptions)
        // Uses the device id as the distinct id, so all events from this device are grouped
        // together; did repeats the same value.
        SensorsDataAPI.sharedInstance().identify(CommonUtils.getDeviceId())
        try {
            val properties = JSONObject()
            // 将设备唯一标识映射成 did
            properties.put("did", CommonUtils.getDeviceId())
            properties.put("tid", "UA-inScrn-Android")
            // 将增值产品标识映射成 pid
            properties.put("pid", productId)
            properties.put("uid", productId)
            properties.put("pbrand", application?.getString(R.string.app_name))
            properties.put("psource", productId)
            properties.put("plang", LocaleUtil.getLanguageTag())
            properties.put("ucountry", LocaleUtil.getCountryCode())
            properties.put("osbit", "64")
            properties.put("osver", SystemInfoUtils.getOSVersion())
            properties.put("ostype", "Android")
            properties.put("oszone", TimeZone.getDefault().rawOffset)
            properties.put("oslang", LocaleUtil.getLanguage2())
            // Super properties are attached to every later track call. A JSONException from any
            // put skips this registration, although the SDK has already started and identified the
            // device.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun initLocalCache() {
        if (!localCacheEnabled) {
            //不启用本地缓存。
            return
        }
        startTrackThread()
        val externalCacheDir = application?.externalCacheDir
        // Uses the external cache dir when it exists, else the internal cache dir; for example,
        // /ext/cache becomes /ext/cache/data_api.
        var filePath = if (externalCacheDir == null) (application?.cacheDir?.path + "/data_api") else (externalCacheDir.path + "/data_api")
        val dir = File(filePath)
        // If the directory neither exists nor can be created, CommonUtils is never initialised,
        // though the worker thread has already started.
        if (!(dir.exists() && dir.isDirectory) && !dir.mkdirs()) {
            return
        }

        val language: String = Locale.getDefault().displayLanguage
        val packageInfo = SystemInfoUtils.getPackageInfo(AppDelegate.getInstance().application, application!!.packageName)
        // This local value shadows the field but comes from the same package lookup that init
        // performs.
        val installTime = if (packageInfo != null) packageInfo.lastUpdateTime else 0L
        CommonUtils.initDataDir(filePath, application?.getString(R.string.app_name))
        // The positional values match the fields of buildEventBundle, so both sinks receive the
        // same basic device info.
        CommonUtils.saveBasicInfo("UA-inScrn-Android", 12024, "1.1.0.69", TimeZone.getDefault().rawOffset, LocalIpFinder.getLocalIpAddress(), language,
                "Android", Build.VERSION.CODENAME,  64, language, installTime, "", "")
        CommonUtils.saveProperty("dev_brand", Build.BRAND)
        CommonUtils.saveProperty("dev_model", Build.MODEL)
        CommonUtils.saveProperty("country", Locale.getDefault().country)
    }


    /**
     * TrackEventManager的初始化。
     */
    @JvmStatic
    fun init(application: Application, cbsProductId: String) {
        // Any exception stops the remaining steps; for example, a failure in initLocalCache skips
        // both the Firebase and the Sensors setup.
        try {
            this.application = application
            productId = cbsProductId
            val info = SystemInfoUtils.getPackageInfo(AppDelegate.getInstance().application, application!!.packageName)
            if (info != null) {
                this.installTime = info.lastUpdateTime
            }

            if (localCacheEnabled) {
                //启用本地缓存。
                initLocalCache()
            }

            if (firebaseEnabled) {
                //启用Firebase
                AppInitializer.initialize(application)
                firebaseAnalytics = FirebaseAnalytics.getInstance(application)
                // Runs after installTime is set, so the default bundle carries the real value
                // rather than 0.
                firebaseAnalytics?.setDefaultEventParameters(buildEventBundle())
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            }

            if (sensorsEnabled) {
                //启用神策统计
                initSensorsData()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 启动统计线程。
     */
    private fun startTrackThread() {
        if (!localCacheEnabled) {
            return
        }
        // Only creates the thread when none exists, so repeated calls reuse one thread until
        // scheduleQuit clears it.
        if (handlerThread == null) {
            //启动统计线程
            handlerThread = HandlerThread("Sparrow Track")
            handlerThread!!.start()
            handler = Handler(handlerThread!!.looper)
        }
    }

    /**
     * 这种是简单方式，只有一个key-value
     */
    fun trackEvent(eventName: String, key: String, value: String) {
        try {
            // In debug mode the pair is only logged and not posted through TrackPoster, but the
            // Sensors track below always runs.
            if (FeatureFlags.isDebugMode()) {
                TrackLogger.logLine("Sensor: $eventName->{$key=$value}")
            } else {
                TrackPoster.postWithDelay(eventName, key, value, 0)
            }

            val properties = JSONObject()
            properties.put(key, value)
            SensorsDataAPI.sharedInstance().track(eventName, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /***
     * 这种是相对复杂的方式，有多个key-value
     */
    @JvmStatic
    fun trackAll(category: String, action: String, params: Map<String, String>) {
        // Debug mode logs one line per entry; an empty map logs nothing.
        if (FeatureFlags.isDebugMode()) {
            for (key in params.keys) {
                TrackLogger.logLine(category + " -- " + action + " -> {" + key + " = " + params[key] + "}")
            }
        }
        if (localCacheEnabled) {
            // Unlike trackEvent, this posts whether or not debug mode is on, passing the params as
            // a JSON string.
            TrackPoster.post(category, action, mapToJsonString(params))
        }
        if (firebaseEnabled) {
            // Skipped when init never reached the Firebase setup, because firebaseAnalytics is
            // then still null.
            firebaseAnalytics?.logEvent(action, buildBundle(params))
        }
        if (sensorsEnabled) {
            trackSensors(action, params)
        }
    }

    private fun mapToJsonString(params: Map<String, String>): String {
        // Builds a JSON object from the map; for example, {a=1} becomes {"a":"1"}.
        return JSONObject(params).toString()
    }

    private fun trackSensors(eventName: String, params: Map<String, String>) {
        try {
            // With an empty map nothing goes to Sensors, though trackAll may still have sent the
            // event to the other sinks.
            if (params.isEmpty()) {
                //参数为空时不上报
                return
            }
            val eventJson = JSONObject()
            for ((key, paraValue) in params) {
                eventJson.put(key, paraValue)
            }
            if (FeatureFlags.isDebugMode()) {
                TrackLogger.logLine("$eventName->{$eventName=$eventJson}")
            }
            SensorsDataAPI.sharedInstance().track(eventName, eventJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Each call adds a new observer, so registering the same owner twice sends each exposure
     * twice.
     */
    @JvmStatic
    fun observeExposure(lifecycleOwner: LifecycleOwner, eventName: String, key: String, value: String) {
        lifecycleOwner.lifecycle.addObserver(TrackExposeEventLifecycleObserver(eventName, key, value))
    }

    private fun buildSingleBundle(key: String, value: String): Bundle {
        if (sharedBundle == null) {
            // The capacity of 1 matches the single pair this bundle holds.
            sharedBundle = Bundle(1)
        } else {
            sharedBundle?.clear()
        }

        sharedBundle?.putString(key, value)
        // The caller must use the bundle before the next call, because that call clears it;
        // trackFirebase passes it straight to logEvent.
        return sharedBundle as Bundle
    }

    private fun buildBundle(params: Map<String, String>?): Bundle {
        // Null or empty params give a fresh empty Bundle, so Firebase still logs the event with no
        // parameters.
        if (params == null || params.isEmpty()) {
            return Bundle()
        }
        val bundle = Bundle(params.size)
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        return bundle
    }


    /**
     * Reads neither firebaseEnabled nor the cached firebaseAnalytics, and fetches the instance
     * through AppDelegate's application on each call.
     */
    fun trackFirebase(eventName: String, key: String, value: String) {
        if (FeatureFlags.isDebugMode()) {
            TrackLogger.logLine("$eventName->{$key=$value}")
        }
        FirebaseAnalytics.getInstance(AppDelegate.getInstance().application).logEvent(eventName, buildSingleBundle(key, value))
    }


    /**
     * Posts one exposure on the main looper 1000 ms after each resume. For example, resuming at
     * t=0 and stopping at 0.5 s logs nothing, while resuming again at 2 s logs once at 3 s.
     */
    class TrackExposeEventLifecycleObserver(private val eventName: String, private val key: String, private val value: String) : DefaultLifecycleObserver {

        private var handler: Handler? = null
        private var exposeRunnable: Runnable? = null
        override fun onDestroy(owner: LifecycleOwner) {
            // Removes the observer and drops the handler so that this owner produces no further
            // callbacks.
            owner.lifecycle.removeObserver(this)
            handler = null
        }

        override fun onResume(owner: LifecycleOwner) {
            // Creates the runnable once, so removeCallbacks can match the same instance on every
            // resume and stop.
            if (exposeRunnable == null) {
                exposeRunnable = Runnable {
                    trackFirebase(eventName, key, value)
                    trackEvent(eventName, key, value)
                }
            }
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Cancels any pending post before reposting, so quick repeated resumes give one event
            // rather than several.
            handler!!.removeCallbacks(exposeRunnable!!)
            handler!!.postDelayed(exposeRunnable!!, 1000)
        }

        override fun onStop(owner: LifecycleOwner) {
            // Cancels the pending exposure, so a screen that stops within a second of resuming is
            // not counted.
            handler!!.removeCallbacks(exposeRunnable!!)
        }
    }
}
