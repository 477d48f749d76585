/*
 * Robolectric tests for the notification toolbar. Each tap sends the PendingIntent that
 * NotificationHelper builds for a button id, takes the activity intent that it started, and
 * creates ToolbarControlActivity from that intent. The test then reads the next started activity
 * or service to see where the tap led. The ShadowApplication queues are shared by every tap in a
 * test, and each read removes the oldest entry, so the asserts must follow the order of the taps.
 * The quit test also runs a real FloatViewService and checks that it stops itself and leaves no
 * notification and no window view.
 */
package com.cydalin.screen.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.notify.NotificationHelper;
import app.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ToolbarControlActivityTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Makes Settings.canDrawOverlays report true, so code that checks the overlay permission
        // goes ahead in every test.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Taps a notification toolbar button: its PendingIntent opens the trampoline, which runs. */
    private ToolbarControlActivity tap(int viewId) throws Exception {
        NotificationHelper.createPendingIntent(app, viewId).send();
        // Removes the trampoline's intent from the queue, so the caller's next read returns what
        // the trampoline itself started.
        Intent trampoline = shadowApp.getNextStartedActivity();
        return Robolectric.buildActivity(ToolbarControlActivity.class, trampoline).create().get();
    }

    @Test
    public void toolbarButtonsReachTheirActions() throws Exception {
        // Home must finish the trampoline at once. The trampoline's own intent was already taken
        // by tap, so the next started activity has to be the MainActivity one.
        assertTrue(tap(R.id.tv_home).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        tap(R.id.tv_begin);
        assertEquals(ScreenRecorderService.ACTION_TOGGLE_PAUSE, shadowApp.getNextStartedService().getAction());
        tap(R.id.tv_end);
        assertEquals(ScreenRecorderService.ACTION_STOP, shadowApp.getNextStartedService().getAction());
    }

    @Test
    public void quitStopsBallAndRecorder() throws Exception {
        // Creating the service may start services of its own. They are cleared next so that the
        // later reads return only what the quit tap starts.
        ServiceController<FloatViewService> ball = Robolectric.buildService(FloatViewService.class).create();
        shadowApp.clearStartedServices();
        // Both services are listed as running in ActivityManager, so a lookup of the running
        // services finds the ball and the recorder.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> c : new Class<?>[]{FloatViewService.class, ScreenRecorderService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);

        tap(R.id.tv_quit);
        assertFalse(SettingsStore.getInstance().isFloatViewEnabled());
        // The ball's quit intent must come before the recorder's stop intent, because the queue is
        // read in start order.
        Intent quit = shadowApp.getNextStartedService();
        assertEquals(FloatViewService.ACTION_QUIT, quit.getAction());
        assertEquals(ScreenRecorderService.ACTION_STOP, shadowApp.getNextStartedService().getAction());

        // Robolectric only records started-service intents and does not deliver them, so the quit
        // intent is passed to the live service by hand, with flags 0 and start id 2.
        ball.withIntent(quit).startCommand(0, 2);
        assertTrue(shadowOf(ball.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // After destroy the window manager must hold no views, which shows that the ball's overlay
        // was removed.
        ball.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }
}
