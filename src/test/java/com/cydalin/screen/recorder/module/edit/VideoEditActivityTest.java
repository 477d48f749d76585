package com.cydalin.screen.recorder.module.edit;

import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.await;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.media;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.picture;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;

import editor.storyboard.TimelineEditor;

/** Opening media from the home screen's import in the editor, then playing it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoEditActivityTest {

    @Test
    public void importOpensTwoClipsAndPlayMovesTheCursorUntilPause() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectedMedia = new ArrayList<>();
        main.selectedMedia.add(media(video("clip.mp4", 2000), false, 2000));
        main.selectedMedia.add(media(picture("photo.png"), true, 0));
        main.importSelectedToEdit();

        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        Track mainTrack = TimelineEditor.getInstance().getDataSource().getMainTrack();
        assertEquals(2, mainTrack.getClipCount());
        Clip first = mainTrack.get(0);
        Clip second = mainTrack.get(1);
        assertEquals(60, first.getTrimLength());
        assertEquals(0, first.getPosition());
        assertEquals(90, second.getTrimLength());
        assertEquals(60, second.getPosition());

        RecyclerView storyboard = edit.findViewById(R.id.rv_story_board);
        await(() -> storyboard.getAdapter() != null && storyboard.getAdapter().getItemCount() == 5);
        await(() -> com.milelia.app.main.module.editor.PlayerController.getInstance().hasClip());

        edit.findViewById(R.id.btn_video_play).performClick();
        float start = edit.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float played = edit.getCurrentPosition();
        assertTrue("cursor " + start + " -> " + played, played >= start + 20);

        edit.findViewById(R.id.btn_video_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float paused = edit.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, edit.getCurrentPosition(), 0.01f);
    }
}
