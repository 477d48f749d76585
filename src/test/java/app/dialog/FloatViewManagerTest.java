/*
 * Checks the home screen's floating record button across the overlay permission. With overlay
 * drawing refused, the button is placed in the activity's content view, covers no clickable
 * control, and opens the overlay-permission settings when tapped. Once the permission is granted
 * and the activity resumes, the button is detached and FloatViewService is started instead.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.service.FloatViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.util.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {

    @Test
    public void homeFloatButtonAsksOverlayPermissionThenHandsOverToTheBall() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted and is_first_open is set to false, so the home screen starts as it
        // does for a returning user with storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigPrefs.setConfigBoolean(app, "is_first_open", false);
        // Overlays are refused, which leads the app to show the button inside the activity.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();

        View button = FloatViewManager.getInstance().floatView;
        assertSame(main.findViewById(android.R.id.content), button.getParent());
        // It covers no control of the home screen (tabs, batch, settings, record).
        assertNothingClickableUnder(button, main.findViewById(android.R.id.content));
        button.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Services started earlier are cleared, so the next started service is the one caused by
        // the resume.
        shadowOf(app).clearStartedServices();
        // Pausing and resuming lets the activity see the newly granted permission.
        home.pause().resume();
        assertFalse(button.isAttachedToWindow());
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first. It skips the button itself and any view not shown, together
     * with its children, and fails on any clickable view whose screen rectangle overlaps the
     * button's.
     */
    private static void assertNothingClickableUnder(View button, View view) {
        if (view == button || !view.isShown()) {
            return;
        }
        if (view.isClickable()) {
            // Rect.intersect is true only for a real overlap; rectangles that merely share an edge
            // pass. screenRect builds a new Rect each call, so the intersect result written into
            // it is thrown away.
            assertFalse(view + " lies under the button", screenRect(button).intersect(screenRect(view)));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNothingClickableUnder(button, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A view at screen (900, 1600) that is 100 by 100 gives Rect(900, 1600, 1000, 1700).
     */
    private static Rect screenRect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
