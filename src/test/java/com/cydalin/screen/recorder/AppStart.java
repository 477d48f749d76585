package com.cydalin.screen.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cydalin.screen.recorder.module.BeforeSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here (README: "Start"). Robolectric creates MyApplication (as
 * TestMyApplication, robolectric.properties) and runs its onCreate; this starts the launcher activity (or the
 * activity named by -Dscreen=...), then does what the Android host does and no more: it creates each activity and
 * service that the app starts, lets the main looper run, and finally prints the activity on top and any dialog
 * shown, and writes a PNG of the window to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        Class<?> first = screen.isEmpty() ? BeforeSplashActivity.class : Class.forName(screen);
        Activity top = run(first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("START: activity on top: " + (top == null ? "none" : top.getClass().getName()));
        if (dialog != null && dialog.isShowing()) {
            String name = dialog.getClass().getName();
            if (top instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog) {
                        name = f.getClass().getName();
                    }
                }
            }
            System.out.println("START: dialog shown: " + name);
        }
        if (top != null) {
            File out = new File(System.getProperty("screens.dir", "target/screens"), top.getClass().getSimpleName() + ".png");
            screenshot(top, dialog != null && dialog.isShowing() ? dialog : null, out);
            System.out.println("START: screenshot " + out.getAbsolutePath());
        }
    }

    /** Starts the activity class with a launcher intent, then follows what the app starts; returns the top activity. */
    @SuppressWarnings("unchecked")
    public static Activity run(Class<?> first) {
        SERVICES.clear();
        // Android grants the manifest's normal (install-time) permissions when the app is installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), first);
        return follow(Robolectric.buildActivity((Class<Activity>) first, launch).setup().get());
    }

    /** Lets the main looper run and creates each activity and service the app starts; returns the top activity. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity top) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            try {
                Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("START: not an activity of the app: " + next);
            }
        }
        return top;
    }

    /** A started service is created once; later starts reach the running one, as on Android. */
    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = SERVICES.get(name);
            if (running == null) {
                running = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                SERVICES.put(name, running);
            }
            running.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("START: not a service of the app: " + intent);
        }
    }

    /** Draws the activity's window, and a shown dialog's window dimmed over it, into a PNG. */
    public static void screenshot(Activity activity, Dialog dialog, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
