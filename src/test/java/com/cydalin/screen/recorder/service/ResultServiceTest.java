/*
 * Runs ResultService on a real file and reads back the history row it stores. The tests check the
 * size, dimensions, duration and name taken from the file, and which result activity opens for its
 * MIME type. handle starts the service with the file path, polls the main looper until an activity
 * start is recorded, then queries the history DAO from a separate executor thread. Video metadata
 * comes from the MediaMetadataRetriever shadow keyed by path; image bounds come from a PNG that is
 * actually written.
 */
package com.cydalin.screen.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.record.ScreenshotResultActivity;
import com.cydalin.screen.recorder.module.record.VideoResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.db.entity.MediaEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/** A finished file becomes a history row with its own metadata, and its result screen opens. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class ResultServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static singleton, which lives on in the same JVM while Robolectric gives each
        // test a new application.
        AppDatabase.instance = null;
        // As on a device, a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void recordingKeepsWidthHeightAndFileSize() throws Exception {
        File video = new File(app.getFilesDir(), "rec.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes: only the length matters, and it must come back as getFileSize.
            out.write(new byte[2048]);
        }
        String path = video.getAbsolutePath();
        // Metadata is registered per path, so handle must get this same absolute path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        MediaEntity row = handle(path, "video/mp4");
        assertEquals(1280, row.getMediaWidth());
        assertEquals(720, row.getMediaHeight());
        assertEquals(2048, row.getFileSize());
        assertEquals(5000, row.getDuration());
        // The name is stored without its extension: rec.mp4 becomes rec.
        assertEquals("rec", row.getFileName());
        assertEquals(VideoResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenshotKeepsItsBounds() throws Exception {
        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 30×60 PNG, so the stored width and height can only come from reading the
            // file.
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MediaEntity row = handle(png.getAbsolutePath(), "image/png");
        assertEquals(30, row.getMediaWidth());
        assertEquals(60, row.getMediaHeight());
        // Compared with the length actually written, since the PNG's size is not fixed in advance.
        assertEquals(png.length(), row.getFileSize());
        assertEquals(ScreenshotResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the service on its worker thread as the recorder starts it, and returns the row it wrote. */
    private MediaEntity handle(String path, String mimeType) throws Exception {
        Intent intent = new Intent(app, ResultService.class).putExtra("filePath", path);
        // flags 0, startId 1, as one start command from the recorder.
        Robolectric.buildService(ResultService.class, intent).create().startCommand(0, 1);
        // Waits up to 500 × 10 ms = 5 s, idling the main looper each time so work posted back to
        // it runs. It stops once an activity start is recorded; peek leaves that start for the
        // tests to read.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The query runs on its own thread and get() blocks for the result; a failure there comes
        // out of get as an ExecutionException.
        List<MediaEntity> rows = Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(app).historyDao().queryByMimeTypes(Arrays.asList(mimeType))).get();
        // Exactly one row must exist for the MIME type.
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
