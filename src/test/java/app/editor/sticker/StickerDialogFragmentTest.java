/*
 * Tests adding a bundled sticker from the video editor's sticker menu. Two sticker files get fake
 * video tracks, so their durations are known. One tap adds the short sticker as the only type-2
 * clip. A second tap replaces it with the long one, whose trim range is cut to seven seconds while
 * its content range keeps the full length. Done closes the dialog and leaves one "Add sticker"
 * undo entry. The looper runs in paused mode, so main-thread work happens only when the test lets
 * it run.
 */
package app.editor.sticker;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.closeEditor;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.asset.cache.AssetItem;
import editor.storyboard.TimelineEditor;

/** A bundled sticker added from the editor's sticker menu, then replaced by a long one that starts trimmed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StickerDialogFragmentTest {

    @After
    public void tearDown() {
        closeEditor();
    }

    @Test
    public void bundledStickerIsAddedThenReplacedByOneTrimmedToSevenSeconds() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "resources/stickers/basic");
        // The durations are 2 s and 20 s, given in microseconds as MediaFormat expects.
        track(new File(pack, "heart/Data/heart.mp4"), 2_000_000L);
        track(new File(pack, "star/Data/star.mp4"), 20_000_000L);
        VideoEditActivity edit = openEditor(2000, true);

        click(menuItem(edit.rvFirstBottomNavigation, 1006));
        RecyclerView grid = edit.stickerDialog.getView().findViewById(R.id.rv_stickers);
        // the user taps a sticker once its thumbnail shows
        await(() -> grid.getAdapter().getItemCount() == 2 && !item(grid, 0).isSelected() && !item(grid, 1).isSelected());
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        List<Clip> stickers = stickers();
        assertEquals(1, stickers.size());
        assertEquals(new File(pack, "heart/Data/heart.mp4").getPath(), stickers.get(0).getPath());
        assertEquals(new File(pack, "heart/icon.png").getPath(), stickers.get(0).getCoverImageUri());
        // 60 units for 2 s means 30 units per second. A sticker shorter than seven seconds keeps
        // its whole length as its trim.
        assertEquals(60, stickers.get(0).getContentRange().getEnd());
        assertEquals(60, stickers.get(0).getTrimRange().getEnd());

        click(grid.findViewHolderForAdapterPosition(1).itemView);
        stickers = stickers();
        // The count stays at one, so choosing a second sticker replaces the first rather than
        // adding another.
        assertEquals(1, stickers.size());
        assertEquals(new File(pack, "star/Data/star.mp4").getPath(), stickers.get(0).getPath());
        assertEquals(600, stickers.get(0).getContentRange().getEnd());
        // The 20 s sticker gives 20 × 30 = 600 units of content, but its trim ends at 7 × 30 =
        // 210.
        assertEquals(210, stickers.get(0).getTrimRange().getEnd());

        click(edit.stickerDialog.getView().findViewById(R.id.iv_done));
        assertFalse(edit.stickerDialog.isVisibleOrShowing());
        assertEquals("Add sticker", TimelineEditor.getInstance().undoStack.peek());
    }

    private static AssetItem item(RecyclerView grid, int position) {
        return ((StickerAdapter) grid.getAdapter()).getItem(position);
    }

    /**
     * Only clips of type 2 are collected, in the timeline's own order.
     */
    private static List<Clip> stickers() {
        List<Clip> stickers = new ArrayList<>();
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            if (clip.getType() == 2) {
                stickers.add(clip);
            }
        }
        return stickers;
    }

    private static void track(File file, long durationUs) {
        // A 64×64 AVC track with no sample bytes is enough to carry the duration the shadow
        // extractor will report for that path.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
    }
}
