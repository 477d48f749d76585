/*
 * Runs the app's start-up work, starts the floating-view service when storage permission is held
 * and the setting allows it, then decides where to go next. It either closes itself right away or
 * opens SplashActivity. startService is overridden so the service launch suits the Android
 * version.
 */
package com.cydalin.screen.recorder.module;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.screen.recorder.service.FloatViewService;

import app.core.AppDelegate;
import app.settings.SettingsStore;
import app.util.AssetCopier;
import app.util.OverlayPermission;
import app.util.ServiceUtils;
import app.util.SystemUtils;

/**
 * A very fast splash activity that is used to init and route to specified screen.
 */
public class BeforeSplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init before enter splash screen
        AssetCopier.copyAssetsIfNeeded();
        // The preset project is copied on the shared executor so onCreate does not wait for it,
        // while the asset copy above runs before anything else.
        AppDelegate.getInstance().getExecutor().execute(() -> AssetCopier.copyPresetProject());

        // start up float view service
        if (SystemUtils.hasStoragePermission(this) && SettingsStore.getInstance().isFloatViewEnabled()
                && !ServiceUtils.isServiceRunning(this, FloatViewService.class.getName())) {
            // Reached only when storage permission is granted, the float view is enabled in
            // settings and the service is not already running.
            startService(new Intent(this, FloatViewService.class));
            // With overlay permission also held, the service is the whole result of this launch,
            // and the activity closes without showing the splash.
            if (OverlayPermission.hasPermission(this)) {
                finish();
                return;
            }
        }

        // Every path that reaches here, including a first launch, turns the float view setting on.
        SettingsStore.getInstance().setFloatViewEnabled(true);
        // The flag means an existing task was brought forward, so the activity just closes and the
        // user returns to that task without the splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public ComponentName startService(Intent service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started this way has to call startForeground soon, or
            // the system stops it.
            startForegroundService(service);
        } else {
            super.startService(service);
        }
        // Always returns null, so callers get no ComponentName from this override.
        return null;
    }
}
