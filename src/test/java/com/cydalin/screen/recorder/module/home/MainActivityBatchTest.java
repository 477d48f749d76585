/*
 * Covers batch mode on the home screen with two recordings added through VideoListFragmentTest's
 * helpers. setUp starts the home list, adds a.mp4 and waits for its row, then adds b.mp4 and waits
 * for two rows before it taps the batch-edit icon. Each test selects rows through the select-all
 * box or a single row. It then checks the counter, the delete and import actions, and how leaving
 * the mode clears the selection state. The counter is compared with select_count formatted with
 * the expected number, so the checks follow that string's wording.
 */
package com.cydalin.screen.recorder.module.home;

import static app.gallery.list.VideoListFragmentTest.addRecording;
import static app.gallery.list.VideoListFragmentTest.row;
import static app.gallery.list.VideoListFragmentTest.startHome;
import static com.cydalin.screen.recorder.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.album.presenter.MediaTimeline;
import app.gallery.list.VideoListFragment;
import d.h.g.a.dialog.ConfirmDialog;

import java.io.File;

/** Batch mode on the home screen: select, select all, delete or import the selection, leave. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class MainActivityBatchTest {
    private VideoListFragment list;
    private MainActivity main;
    /**
     * The files from setUp, kept so that deletion can be checked on disk and not only in the list.
     */
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        list = startHome(RuntimeEnvironment.getApplication());
        main = (MainActivity) list.requireActivity();
        first = addRecording("a.mp4");
        await(() -> list.adapter.getData().size() == 1);
        second = addRecording("b.mp4");
        // The wait also needs row(list) to be non-null, so that a row view exists for the tests
        // that tap one.
        await(() -> list.adapter.getData().size() == 2 && row(list) != null);
        main.findViewById(R.id.iv_batch_edit).performClick();
        // Runs the UI work posted by the batch-edit click, so that batch mode's views are showing
        // before any test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectAllThenBatchDeleteRemovesEverySelectedFile() throws Exception {
        main.findViewById(R.id.ckb_select_all).performClick();
        assertEquals(String.format(main.getString(R.string.select_count), 2), selectedCount());
        main.findViewById(R.id.btn_batch_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The empty layout becomes visible once the list has reloaded with no rows; only after
        // that are both files checked to be gone from disk.
        await(() -> list.emptyLayout.getVisibility() == View.VISIBLE);
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void tappingOneRowSelectsOnlyItAndLeavingClearsTheSelection() {
        row(list).performClick();
        assertEquals(String.format(main.getString(R.string.select_count), 1), selectedCount());
        assertFalse(((CheckBox) main.findViewById(R.id.ckb_select_all)).isChecked());
        assertTrue(main.findViewById(R.id.btn_batch_delete).isEnabled());

        // Leaving batch mode must hide the top bar, empty selectedMedia and clear the checked flag
        // on the data item itself, not only the box on screen.
        main.findViewById(R.id.iv_exit_edit_mode).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_mode_top).getVisibility());
        assertTrue(main.selectedMedia.isEmpty());
        assertFalse(list.adapter.getData().get(0).isChecked());
    }

    @Test
    public void importingTheSelectionHandsItToTheEditor() {
        main.findViewById(R.id.ckb_select_all).performClick();
        main.findViewById(R.id.btn_batch_edit).performClick();
        // Import puts both selections into the MediaTimeline singleton, and the first item's type
        // is expected to be 2.
        assertEquals(2, MediaTimeline.getInstance().getItems().size());
        assertEquals(2, MediaTimeline.getInstance().getItems().get(0).type);
        assertEquals(VideoEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Starting the editor also ends batch mode, so its top bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_mode_top).getVisibility());
    }

    /**
     * Reads the counter text that batch mode shows.
     */
    private String selectedCount() {
        return ((TextView) main.findViewById(R.id.tv_selected_count)).getText().toString();
    }
}
