/*
 * Checks that the FAQ screen fills its expandable list from the bundled questions for the default
 * locale, and shows the English ones for a locale that has none. setUp swaps the RxJava io
 * scheduler for a trampoline and saves the locale, and tearDown restores both so later tests see
 * neither change.
 */
package com.cydalin.screen.recorder.module.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cydalin.screen.recorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        // The trampoline runs io work on the calling thread, so the questions are loaded by the
        // time open returns the activity.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        RxJavaPlugins.reset();
    }

    private FAQActivity open(Locale locale) {
        Locale.setDefault(locale);
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Drains main-looper tasks so results handed back to the main thread reach the adapter
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsShippedQuestionsAndFallsBackToEnglish() {
        FAQActivity activity = open(Locale.FRENCH);
        // French gets the three English questions.
        assertEquals(3, activity.problemsList.getExpandableListAdapter().getGroupCount());
        assertEquals("Why is there no sound in my recording?", activity.adapter.getGroup(0));
        TextView answer = (TextView) activity.adapter.getChildView(0, 0, true, null, activity.problemsList);
        assertEquals("Open Settings > Audio source and choose Microphone.\n\nInternal audio needs Android 10 or later, and some apps do not allow their sound to be captured.",
                answer.getText().toString());

        activity = open(Locale.CHINESE);
        // Chinese has its own set of two questions.
        assertEquals(2, activity.adapter.getGroupCount());
        assertEquals("录制的视频保存在哪里？", activity.adapter.getGroup(1));
    }
}
