package com.cydalin.screen.recorder.module.resource;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static com.cydalin.screen.recorder.AppSteps.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Track;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.tip.CommonTipDialog;
import editor.storyboard.TimelineEditor;

/** From the editor's storyboard "+": album videos picked in an order are added in that order; bad picks are refused. */
@RunWith(RobolectricTestRunner.class)
public class AddResourceActivityTest {

    @Test
    public void twoAlbumVideosAreAddedInTheChosenOrder() throws Exception {
        // Clears the static rows and installs the provider before the album queries it, so rows
        // from an earlier test are not listed.
        MediaRows.register();
        File first = video("first.mp4", 2000);
        File second = video("second.mp4", 3000);
        // The row values follow the Video column order in MediaRows: path, name, bucket, duration
        // in ms, then MIME type.
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, first.getPath(), first.getName(), "Camera", 2000L, "video/mp4");
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, second.getPath(), second.getName(), "Camera", 3000L, "video/mp4");
        // The clip the editor starts with, plus the two added videos, makes the three clips
        // checked below.
        VideoEditActivity edit = openEditor(1000, false);

        edit.findViewById(R.id.iv_add_resource).performClick();
        // The editor opens the album for a result, and the request is kept so the result can be
        // routed back.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        AddResourceActivity album = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        ShowResourceFragment videos = videos(album);
        await(() -> videos.resources.size() == 2);
        // Position 1 is tapped before position 0, so the expected order is the order of the picks,
        // not the order of the list.
        tap(videos.rvShowResource, 1);
        tap(videos.rvShowResource, 0);
        album.btn_import_go.performClick();
        await(album::isFinishing);
        // Hands the album's result code and data to the editor under the original request, as the
        // system would when the album closes.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        Track main = TimelineEditor.getInstance().getDataSource().getMainTrack();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < main.getClipCount(); i++) {
            paths.add(new File(main.get(i).getPath()).getName());
        }
        assertEquals(3, paths.size());
        // Only requires second.mp4 to be directly followed by first.mp4, e.g. the existing clip,
        // then second.mp4, then first.mp4; if second.mp4 were absent, indexOf would give -1 and
        // subList would throw.
        assertEquals(Arrays.asList("second.mp4", "first.mp4"),
                paths.subList(paths.indexOf("second.mp4"), paths.indexOf("second.mp4") + 2));
    }

    @Test
    public void missingOrUnsupportedVideoIsRefusedWithATip() throws Exception {
        MediaRows.register();
        File gone = video("gone.mp4", 2000);
        // The file is named .mp4 but listed with the MIME type video/webm, so the refusal rests on
        // the index's MIME type, not on the extension.
        File webm = video("clip.mp4", 2000);
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gone.getPath(), gone.getName(), "Camera", 2000L, "video/mp4");
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, webm.getPath(), webm.getName(), "Camera", 2000L, "video/webm");
        AddResourceActivity album = Robolectric.buildActivity(AddResourceActivity.class,
                new Intent().putExtra("add_resource_from", 3)).setup().get();
        ShowResourceFragment videos = videos(album);
        await(() -> videos.resources.size() == 2);
        // Deleted only after the list has loaded it, so the row is shown while the file is already
        // gone when it is tapped.
        assertTrue(gone.delete());

        tap(videos.rvShowResource, 0);
        assertEquals(album.getString(R.string.file_not_exist), tip());
        tap(videos.rvShowResource, 1);
        assertEquals(album.getString(R.string.unsupported_format), tip());
        // Neither refused tap adds a selection, so import stays disabled.
        assertTrue(album.selectedItems.isEmpty());
        assertFalse(album.btn_import_go.isEnabled());
    }

    @Test
    public void albumOpenedWithoutTheBottomBarTakesAPickedVideo() throws Exception {
        // Source 5 hides the bottom selection bar; a tapped video is still taken.
        MediaRows.register();
        File clip = video("clip.mp4", 2000);
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.getPath(), clip.getName(), "Camera", 2000L, "video/mp4");
        AddResourceActivity album = Robolectric.buildActivity(AddResourceActivity.class,
                new Intent().putExtra("add_resource_from", 5)).setup().get();
        ShowResourceFragment videos = videos(album);
        await(() -> videos.resources.size() == 1);

        tap(videos.rvShowResource, 0);
        assertEquals(1, album.selectedItems.size());
        // The selection keeps the path from the index's DATA column.
        assertEquals(clip.getPath(), album.selectedItems.get(0).path);
        assertTrue(album.btn_import_go.isEnabled());
    }

    /** The album's first page: its video list. */
    private static ShowResourceFragment videos(AddResourceActivity album) {
        // Takes the activity's first fragment, then that fragment's first child; both indexes rely
        // on the video list sitting in that place.
        return (ShowResourceFragment) album.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Text of the most recent dialog, which must be a CommonTipDialog or the cast throws.
     */
    private static String tip() {
        return ((CommonTipDialog) ShadowDialog.getLatestDialog()).tipText.getText().toString();
    }

    /** Taps a row of a list as the user does, after the click-debounce interval. */
    public static void tap(RecyclerView list, int position) {
        // Advancing the clock by 1 s clears the debounce window left by the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Measuring and laying the list out at 1080x1920 makes it bind rows, so
        // findViewHolderForAdapterPosition can return one; a row outside that area gives null and
        // the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted, such as showing a tip dialog, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media index (MediaStore) as the run fills it: rows by content URI, in the given order. */
    public static class MediaRows extends ContentProvider {
        /**
         * Rows per content-URI path, kept static so the test and the provider instance that
         * Robolectric creates share them; register() clears them.
         */
        private static final Map<String, List<Object[]>> ROWS = new HashMap<>();
        /**
         * Column names for each URI path, which give where each value sits in a row passed to
         * add().
         */
        private static final Map<String, String[]> COLUMNS = new HashMap<>();

        static {
            COLUMNS.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath(), new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.MIME_TYPE});
            COLUMNS.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(), new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.MIME_TYPE});
        }

        /** Installs an empty index as the "media" provider. */
        public static void register() {
            ROWS.clear();
            // Registers under the authority media, which MediaStore's content URIs use.
            Robolectric.setupContentProvider(MediaRows.class, "media");
        }

        public static void add(Uri uri, Object... row) {
            // Rows are appended per path, so query returns them in the order they were added; the
            // values must follow that path's COLUMNS order.
            ROWS.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // An unknown path gets no columns and, through the empty default below, no rows
            // either.
            List<String> columns = Arrays.asList(COLUMNS.getOrDefault(uri.getPath(), new String[0]));
            // selection, args and the sort order are ignored, and every row stored for the path is
            // returned.
            for (Object[] row : ROWS.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Maps each requested column to its slot in the stored row, e.g. asking a
                    // video row for duration takes row[3]; a column missing from COLUMNS gives
                    // indexOf -1 and the array access throws.
                    values[i] = row[columns.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up, and true reports the provider as loaded.
            return true;
        }

        /**
         * getType, insert, delete and update only return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
