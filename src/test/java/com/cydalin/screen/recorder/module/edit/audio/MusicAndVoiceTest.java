/*
 * Adds audio to the editor through the music menu in two ways. A song row registered in the media
 * store is picked from the device list, and a voice recording is made with the record button. Both
 * tests find the result as the first clip of type 4 in the data source.
 */
package com.cydalin.screen.recorder.module.edit.audio;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.MediaRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import editor.storyboard.TimelineEditor;

/** Music (menu 1007) in the editor: a song from the device and a voice recording become audio clips. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndVoiceTest {

    @Test
    public void deviceSongIsAddedAsAudioClip() throws Exception {
        MediaRows.register();
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song.mp3");
        // The media row below points at this path. Its 4000 ms duration matches the 120-frame clip
        // asserted at the end, at 30 frames a second.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getPath(), "song.mp3", 4000L, "audio/mpeg");
        VideoEditActivity edit = openEditor(3000, false);

        edit.timeLineFragment.setPlaybackSpeed(30);
        // The playhead at the moment the song is added. The new clip is expected to start there,
        // within one frame.
        long playhead = TimelineEditor.getInstance().getCurrentPosition();
        click(menuItem(edit.rvFirstBottomNavigation, 1007));
        click(menuItem(edit.rvSecondBottomNavigation, 2701));
        // Robolectric only records the started intent and does not launch the activity, so the
        // music list is built from that intent.
        MusicResourceDeviceActivity music = Robolectric.buildActivity(MusicResourceDeviceActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        await(() -> music.musicList.size() == 1);
        // Measuring and laying out the list creates its view holders. Without a layout,
        // findViewHolderForAdapterPosition returns null.
        music.mRecyclerView.measure(0, 0);
        music.mRecyclerView.layout(0, 0, 1080, 1920);
        music.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_local_music_add).performClick();

        assertTrue(music.isFinishing());
        Clip clip = audioClip();
        assertEquals(song.getPath(), clip.getPath());
        assertEquals(120, clip.getTrimLength());
        assertEquals(playhead, clip.getPosition(), 1);
    }

    @Test
    public void voiceRecordingGrowsAnAudioClip() throws Exception {
        VideoEditActivity edit = openEditor(3000, false);
        // Recording needs the microphone permission, which is granted on the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        click(menuItem(edit.rvFirstBottomNavigation, 1007));
        click(menuItem(edit.rvSecondBottomNavigation, 2702));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_audio_record).getVisibility());
        edit.findViewById(R.id.btn_audio_record).performClick();
        // One second of looper time passes between start and stop. At 30 frames a second that is
        // 30 frames, and the check asks for at least 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        edit.findViewById(R.id.btn_audio_record).performClick();

        Clip clip = audioClip();
        assertTrue(new File(clip.getPath()).exists());
        assertTrue("length " + clip.getTrimLength(), clip.getTrimLength() >= 25);
        assertTrue(TimelineEditor.getInstance().canUndo());
    }

    /**
     * Returns the first type-4 clip, and fails the test if there is none.
     */
    private static Clip audioClip() {
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            if (clip.getType() == 4) {
                return clip;
            }
        }
        throw new AssertionError("no audio clip");
    }
}
