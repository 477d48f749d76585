/*
 * The feedback mail is checked with and without an app that takes ACTION_SEND. With a compose
 * activity registered and a crash passed through MyApplication.handleCrash first, the started
 * intent must carry the feedback address and a file-provider Uri ending in crash.log. With nothing
 * registered, no activity starts and exactly one toast is shown.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cydalin.screen.recorder.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMailerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mailCarriesTheCrashLog() {
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        // The package manager gets a compose activity with a default-category ACTION_SEND filter,
        // so the send intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        // Robolectric matches the ACTION_SEND intent itself, not its mailto selector.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        MyApplication.handleCrash(Thread.currentThread(), new IllegalStateException("boom"));

        FeedbackMailer.sendFeedbackEmail(app);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("feedback@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cydalin.screen.recorder.fileProvider", log.getAuthority());
        assertEquals("crash.log", log.getLastPathSegment());
    }

    @Test
    public void withoutMailAppOnlyToasts() {
        // No activity is registered in this test, so the send intent resolves to nothing.
        FeedbackMailer.sendFeedbackEmail(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
