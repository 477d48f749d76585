/*
 * Checks where the overlay-permission guide leads after its confirm button is clicked, with
 * ShadowSettings deciding whether the app may draw over other apps. With the permission, the guide
 * opens MainActivity and finishes. Without it, the guide sends the user to the system overlay
 * settings. When the user comes back still without the permission, it starts
 * PermissionGuideActivity and finishes. Started activities are read from the application shadow's
 * queue in the order they were started.
 */
package com.cydalin.screen.recorder.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.record.PermissionGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.ui.MmkvPrefs;
import app.util.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
public class FloatViewGuideActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedGoesHome() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatViewGuideActivity activity = Robolectric.buildActivity(FloatViewGuideActivity.class).setup().get();
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedReturnsToStorageGuideAndDontAskIsKept() {
        ShadowSettings.setCanDrawOverlays(false);
        // Set before the activity is built, so the activity sees this value from its creation on.
        ConfigPrefs.setConfigBoolean(app, "is_first_open", false);
        ActivityController<FloatViewGuideActivity> controller = Robolectric.buildActivity(FloatViewGuideActivity.class).setup();
        FloatViewGuideActivity activity = controller.get();
        // Ticking the box must store false under if_ask_again; the value is read back with true as
        // the default, so a value that was never saved fails the check.
        activity.findViewById(R.id.ckb_ask_again).performClick();
        assertFalse(MmkvPrefs.getBoolean("if_ask_again", true));

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The guide stays open while the settings page is shown, so it is still there when the
        // user returns.
        assertFalse(activity.isFinishing());

        // Back from the system page without the permission.
        controller.pause().stop().restart();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), next.getComponent().getClassName());
        // The extra must be present and true; because the default is false, a missing extra fails
        // the check.
        assertTrue(next.getBooleanExtra("extra_exit_on_denied", false));
        assertTrue(activity.isFinishing());
    }
}
