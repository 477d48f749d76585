/*
 * Starting the recorder service with its stop action is checked twice. With overlay drawing
 * allowed, the float view service is started and the state broadcast is the last one sent. With
 * the float view turned off in the settings, no service is started.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.screen.recorder.service.FloatViewService;
import com.cydalin.screen.recorder.service.ScreenRecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import app.settings.SettingsStore;

/**
 * A command to the recorder service goes through ServiceCallback: the float view is asked to show
 * (unless it is off in the settings), then the action is handled and the state broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallbackTest {
    @Test
    public void aRecorderCommandShowsTheFloatViewThenIsHandled() {
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent stop = new Intent(app, ScreenRecorderService.class).setAction(ScreenRecorderService.ACTION_STOP);
        Robolectric.buildService(ScreenRecorderService.class, stop).create().startCommand(0, 1);

        // getNextStartedService takes the intent off the queue, so the check after the second
        // start sees only what that start added.
        assertEquals(FloatViewService.ACTION_SHOW, shadowOf(app).getNextStartedService().getAction());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since other intents may come before it.
        assertEquals(ScreenRecorderService.ACTION_BROADCAST, sent.get(sent.size() - 1).getAction());

        SettingsStore.getInstance().setFloatViewEnabled(false);
        Robolectric.buildService(ScreenRecorderService.class, stop).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
