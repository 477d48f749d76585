package app.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The rules the two lists rest on: which rows each list shows, and rename/delete reporting success. */
@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppDatabase.instance = null;
    }

    @Test
    public void eachListShowsItsMimeTypesNewestFirst() throws Exception {
        insert("/a/old.mp4", "video/mp4", 1);
        insert("/a/new.mp4", "video/mp4", 3);
        insert("/a/voice.ogg", "audio/ogg", 2);
        insert("/a/shot.png", "image/png", 4);
        insert("/a/shot.jpeg", "image/jpeg", 5);
        insert("/a/clip.webm", "video/webm", 6);

        new VideoRepository().loadVideos(results::add, results::add);
        await(() -> results.size() == 1);
        assertEquals(Arrays.asList("/a/new.mp4", "/a/voice.ogg", "/a/old.mp4"), paths(results.get(0)));

        new ImageRepository().loadImages(results::add, results::add);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList("/a/shot.jpeg", "/a/shot.png"), paths(results.get(1)));
    }

    @Test
    public void renameAndDeleteReportSuccess() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(dir, "rec.mp4");
        assertTrue(video.createNewFile());
        insert(video.getAbsolutePath(), "video/mp4", 1);
        MediaInfo info = new MediaInfo(video.getAbsolutePath());

        VideoRepository repository = new VideoRepository();
        repository.renameMedia(info, "trip", results::add);
        await(() -> results.size() == 1);
        assertNull(results.get(0));
        File renamed = new File(dir, "trip.mp4");
        assertTrue(renamed.exists());
        assertEquals(renamed.getAbsolutePath(), info.getFilePath());

        repository.deleteMedias(Arrays.asList(info), results::add);
        await(() -> results.size() == 2);
        assertNull(results.get(1));
        assertFalse(renamed.exists());
        repository.loadVideos(results::add, results::add);
        await(() -> results.size() == 3);
        assertTrue(paths(results.get(2)).isEmpty());
    }

    private static void insert(String path, String mimeType, long createTime) throws Exception {
        MediaEntity entity = new MediaEntity();
        entity.setFilePath(path);
        entity.setMimeType(mimeType);
        entity.setCreateTime(createTime);
        Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).historyDao().insert(entity)).get();
    }

    @SuppressWarnings("unchecked")
    private static List<String> paths(Object list) {
        List<String> paths = new ArrayList<>();
        for (MediaInfo info : (List<MediaInfo>) list) {
            paths.add(info.getFilePath());
        }
        return paths;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
