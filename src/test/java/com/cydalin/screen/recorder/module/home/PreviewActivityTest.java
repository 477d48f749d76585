/*
 * Opens PreviewActivity from each of the two home lists and checks how the page shows each kind of
 * media. For a video, ShadowMediaPlayer is given a 5000 ms duration for the file before the row is
 * tapped, and the page must play it and show 00:05. For a screenshot, the test moves the pager to
 * its second page, finds the screenshot list, writes a 20x40 PNG and hands it over before tapping
 * the first row. Both tests use open(), which drains the started-activity queue until it reaches
 * the preview intent and builds the page from it.
 */
package com.cydalin.screen.recorder.module.home;

import static app.gallery.list.VideoListFragmentTest.addRecording;
import static app.gallery.list.VideoListFragmentTest.handOver;
import static app.gallery.list.VideoListFragmentTest.row;
import static app.gallery.list.VideoListFragmentTest.startHome;
import static com.cydalin.screen.recorder.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.gallery.list.ScreenshotListFragment;
import app.gallery.list.VideoListFragment;

import java.io.File;
import java.io.FileOutputStream;

/** A tap in either list opens the preview: a video plays, a photo shows. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private Application app;
    private VideoListFragment videos;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        videos = startHome(app);
    }

    @Test
    public void tappingARecordingPlaysIt() throws Exception {
        File video = addRecording("rec.mp4");
        // Registers a 5000 ms duration for the file's path with ShadowMediaPlayer; that duration
        // is the one the page must show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        await(() -> row(videos) != null);
        row(videos).performClick();

        PreviewActivity preview = open();
        assertTrue(preview.player.isPlaying());
        assertEquals(View.VISIBLE, preview.playerView.getVisibility());
        // 5000 ms is 5 s, shown as minutes and seconds, 00:05.
        assertEquals("00:05", preview.durationText.getText().toString());
    }

    @Test
    public void tappingAScreenshotShowsThePhoto() throws Exception {
        MainActivity main = (MainActivity) videos.requireActivity();
        // Page 1 of the pager holds the screenshot list; the idle call lets the pager attach that
        // fragment.
        main.vpVideoShot.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenshotListFragment shots = null;
        // Searches the activity's fragments for the screenshot list, and the last match wins; if
        // none matches, shots stays null and the await below throws a NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScreenshotListFragment) {
                shots = (ScreenshotListFragment) fragment;
            }
        }
        // Copied into an effectively final local so that the lambdas below may capture it.
        ScreenshotListFragment list = shots;
        // Waiting for the empty state means the list has finished its first load before the photo
        // is handed over.
        await(() -> list.emptyLayout.getVisibility() == View.VISIBLE);
        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 20x40 PNG, so the file is a valid image and not just a path.
            Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        handOver(png);
        await(() -> list.recyclerView.findViewHolderForAdapterPosition(0) != null);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        PreviewActivity preview = open();
        assertEquals(View.VISIBLE, preview.photoView.getVisibility());
        assertEquals(View.GONE, preview.videoOptsGroup.getVisibility());
        // No player is created for a photo.
        assertNull(preview.player);
    }

    /**
     * Skips earlier started activities until it reaches the PreviewActivity intent; if none
     * arrives, next becomes null and the loop throws.
     */
    private PreviewActivity open() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (!PreviewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // Idles the main looper so the work the page posted during setup has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }
}
