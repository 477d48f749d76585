/*
 * Six media rows are written straight into the database, then the video and image repositories are
 * each asked for their list. The paths they hand back are compared with the expected order. Both
 * loads report into one shared results list, and await polls its size so that each load's callback
 * has run before its entry is read.
 */
package app.media.model;

import static com.cydalin.screen.recorder.AppSteps.await;
import static org.junit.Assert.assertEquals;

import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.entity.MediaEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/** The rule the two lists rest on: which rows each list shows. */
@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the static database field before each test, so no database object from an earlier
        // test is still held there when insert calls getInstance.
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
        // Newest first by createTime: 3, then the audio row at 2, then 1; the webm at 6 and both
        // images are expected to be left out.
        assertEquals(Arrays.asList("/a/new.mp4", "/a/voice.ogg", "/a/old.mp4"), paths(results.get(0)));

        new ImageRepository().loadImages(results::add, results::add);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList("/a/shot.jpeg", "/a/shot.png"), paths(results.get(1)));
    }

    private static void insert(String path, String mimeType, long createTime) throws Exception {
        MediaEntity entity = new MediaEntity();
        entity.setFilePath(path);
        entity.setMimeType(mimeType);
        entity.setCreateTime(createTime);
        // get() blocks until the insert has run on its own thread, so every row exists before the
        // loads start.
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
}
