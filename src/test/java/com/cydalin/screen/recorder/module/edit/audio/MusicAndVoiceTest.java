package com.cydalin.screen.recorder.module.edit.audio;

import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.await;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.openEditor;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.tap;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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

import app.event.CanvasMenuItem;
import editor.storyboard.TimelineEditor;

/** Music (menu 1007) in the editor: a song from the device and a voice recording become audio clips. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndVoiceTest {

    @Test
    public void deviceSongIsAddedAsAudioClip() throws Exception {
        MediaRows.register();
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getPath(), "song.mp3", 4000L, "audio/mpeg");
        VideoEditActivity edit = openEditor(video("opened.mp4", 3000));

        edit.timeLineFragment.setPlaybackSpeed(30);
        long playhead = TimelineEditor.getInstance().getCurrentPosition();
        menu(edit, R.id.rv_bottom_navigation, 1007);
        menu(edit, R.id.rv_second_bottom_navigation, 2701);
        MusicResourceDeviceActivity music = Robolectric.buildActivity(MusicResourceDeviceActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        await(() -> music.musicList.size() == 1);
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
        VideoEditActivity edit = openEditor(video("opened.mp4", 3000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        menu(edit, R.id.rv_bottom_navigation, 1007);
        menu(edit, R.id.rv_second_bottom_navigation, 2702);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_audio_record).getVisibility());
        edit.findViewById(R.id.btn_audio_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        edit.findViewById(R.id.btn_audio_record).performClick();

        Clip clip = audioClip();
        assertTrue(new File(clip.getPath()).exists());
        assertTrue("length " + clip.getTrimLength(), clip.getTrimLength() >= 25);
        assertTrue(TimelineEditor.getInstance().canUndo());
    }

    private static Clip audioClip() {
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            if (clip.getType() == 4) {
                return clip;
            }
        }
        throw new AssertionError("no audio clip");
    }

    /** Taps the menu item of that type in one of the editor's menu rows. */
    private static void menu(VideoEditActivity edit, int row, int type) {
        RecyclerView list = edit.findViewById(row);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertNotNull(adapter);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((CanvasMenuItem) adapter.getItem(i)).getType() == type) {
                tap(list, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + type);
    }
}
