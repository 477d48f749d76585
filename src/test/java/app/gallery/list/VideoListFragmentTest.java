/*
 * Tests the home screen's video list end to end. Each test starts MainActivity with an empty list.
 * It then writes a 5 s recording and delivers it through ResultService the way an export does, and
 * waits until the list shows one bound row. The tests then check that the row's name and size text
 * is not cut off, and that the row's "more" popup renames the file, its row and its database
 * entry, or deletes them after confirmation. The public static helpers carry no test state, so
 * other tests can reuse them.
 */
package app.gallery.list;

import static com.cydalin.screen.recorder.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.service.ResultService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.db.entity.MediaEntity;
import app.util.TimestampFormatter;
import d.h.g.a.dialog.ConfirmDialog;
import d.h.g.a.dialog.RenameDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/** From the home screen: a recording handed to ResultService shows in the list, and the "more" menu renames and deletes it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    private Application app;
    private VideoListFragment list;
    private File video;
    private String name;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        list = startHome(app);

        // named as the recorder names its files
        name = TimestampFormatter.formatNow();
        video = addRecording(name + ".mp4");
        // The first row must also be bound, since the tests read its views through row().
        await(() -> list.adapter.getData().size() == 1 && row(list) != null);
    }

    @Test
    public void recordingAddedThroughResultServiceShowsItsNameAndSizeInFull() {
        // The empty-state view is hidden once a recording is listed.
        assertEquals(View.GONE, list.emptyLayout.getVisibility());
        TextView fileName = row(list).findViewById(R.id.tv_file_name);
        assertEquals(name, fileName.getText().toString());
        assertReadsInFull(fileName);
        assertReadsInFull(row(list).findViewById(R.id.tv_size_resolution));
    }

    @Test
    public void renameRenamesFileAndRow() throws Exception {
        // The row shows the name without its .mp4 extension, and the extension is kept on the
        // renamed file.
        moreMenu(R.id.ll_rename);
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        dialog.nameInput.setText("trip");
        dialog.confirmButton.performClick();
        File renamed = new File(video.getParent(), "trip.mp4");
        await(() -> "trip".equals(((TextView) row(list).findViewById(R.id.tv_file_name)).getText().toString()));
        assertTrue(renamed.exists());
        // The database read runs on a separate executor thread, and get() blocks until it returns.
        // rows.get(0) assumes exactly the one mp4 entry.
        List<MediaEntity> rows = Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(app).historyDao().queryByMimeTypes(Arrays.asList("video/mp4"))).get();
        assertEquals(renamed.getAbsolutePath(), rows.get(0).getFilePath());
        assertEquals("trip", rows.get(0).getFileName());
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndRow() throws Exception {
        moreMenu(R.id.ll_delete);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The empty-state view coming back shows that the list reloaded without the row.
        await(() -> list.emptyLayout.getVisibility() == View.VISIBLE);
        assertTrue(list.adapter.getData().isEmpty());
        assertTrue(!video.exists());
    }

    /**
     * Only the last line is checked, since an ellipsis lands on the last line. getLayout() is null
     * until the view has been laid out.
     */
    private static void assertReadsInFull(TextView text) {
        Layout layout = text.getLayout();
        assertEquals(0, layout.getEllipsisCount(layout.getLineCount() - 1));
    }

    /** Writes a recording of 5 s and hands it to ResultService without the result screen, as an export does. */
    public static File addRecording(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        handOver(video);
        return video;
    }

    public static void handOver(File file) {
        Application app = RuntimeEnvironment.getApplication();
        // show_dialog set to false keeps the result screen from opening.
        Intent intent = new Intent(app, ResultService.class).putExtra("filePath", file.getPath()).putExtra("show_dialog", false);
        // The start command is given flags 0 and start ID 1.
        Robolectric.buildService(ResultService.class, intent).create().startCommand(0, 1);
    }

    /** Starts the home screen and waits until its video list has loaded (empty). */
    public static VideoListFragment startHome(Application app) throws Exception {
        // Clears the cached database instance from an earlier test, so this test's application
        // opens its own database.
        AppDatabase.instance = null;
        // As on a device, a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoListFragment found = null;
        // If several fragments match, the last one found is kept; if none match, list stays null
        // and the wait below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                found = (VideoListFragment) fragment;
            }
        }
        VideoListFragment list = found;
        // A visible empty-state view marks a list that has finished loading with no entries.
        await(() -> list.emptyLayout.getVisibility() == View.VISIBLE);
        return list;
    }

    public static View row(VideoListFragment list) {
        // Returns null while position 0 has no bound view holder, which lets await keep polling.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.recyclerView.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private void moreMenu(int action) {
        row(list).findViewById(R.id.iv_more).performClick();
        // The action's view is looked up in the most recent popup window, which the "more" button
        // opens.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(action).performClick();
    }
}
