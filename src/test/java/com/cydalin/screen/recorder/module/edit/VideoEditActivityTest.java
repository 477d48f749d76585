/*
 * Opens the editor on a 2 s video and a photo and checks how they were laid on the main track,
 * then plays them. A second of looper time must move the cursor, and after a pause a further
 * second must leave it where it is.
 */
package com.cydalin.screen.recorder.module.edit;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.screen.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import editor.storyboard.TimelineEditor;

/** Opening media from the home screen's import in the editor, then playing it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoEditActivityTest {

    @Test
    public void importOpensTwoClipsAndPlayMovesTheCursorUntilPause() throws Exception {
        VideoEditActivity edit = openEditor(2000, true);
        Track mainTrack = TimelineEditor.getInstance().getDataSource().getMainTrack();
        assertEquals(2, mainTrack.getClipCount());
        Clip first = mainTrack.get(0);
        Clip second = mainTrack.get(1);
        // At 30 frames a second, the 2 s video takes 60 frames, and the 90-frame photo starts
        // right after it.
        assertEquals(60, first.getTrimLength());
        assertEquals(0, first.getPosition());
        assertEquals(90, second.getTrimLength());
        assertEquals(60, second.getPosition());

        RecyclerView storyboard = edit.findViewById(R.id.rv_story_board);
        // Waits for the storyboard's five entries for two clips and for the player to hold a clip,
        // so that the play click has something to play.
        await(() -> storyboard.getAdapter() != null && storyboard.getAdapter().getItemCount() == 5);
        await(() -> com.milelia.app.main.module.editor.PlayerController.getInstance().hasClip());

        edit.findViewById(R.id.btn_video_play).performClick();
        float start = edit.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float played = edit.getCurrentPosition();
        // A full second would be 30 frames; the check asks for at least 20.
        assertTrue("cursor " + start + " -> " + played, played >= start + 20);

        edit.findViewById(R.id.btn_video_play).performClick();
        // The second click pauses playback. This first second lets the pause take hold before the
        // position is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float paused = edit.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, edit.getCurrentPosition(), 0.01f);
    }
}
