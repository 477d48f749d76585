/*
 * Exercises the editor's main-menu panels on a 3 s, 90-frame video followed by a photo. Before
 * each test the editor is opened and the video is selected. menu(type, tag) then taps one menu
 * item and looks the panel up by its fragment tag. Each test drives the panel's own listeners as a
 * finger would, then checks the main track's clips or the canvas, and the label on top of the undo
 * stack, which names the last edit.
 */
package com.cydalin.screen.recorder.module.edit;

import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.EditorCanvas;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.screen.recorder.AppSteps;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.canvas.CanvasBottomDialog;
import com.cydalin.screen.recorder.module.edit.canvas.CanvasRatioBottomDialog;
import com.cydalin.screen.recorder.module.edit.speed.ClipSpeedBottomDialog;
import com.cydalin.screen.recorder.module.edit.trim.ClipTrimBottomDialog;
import com.cydalin.screen.recorder.module.edit.volume.ClipVolumeBottomDialog;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import canvas.ui.CanvasHelper;
import editor.storyboard.TimelineEditor;
import media.crop.ratio.CropDialogFragment;

/**
 * Each main-menu panel of the editor, opened from MainActivity's import: a 3 s video (90 frames, selected) and a
 * photo. Native graphics, so that the video is not decoded as a picture.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {
    private VideoEditActivity edit;
    /**
     * The main track as read once in openEditor. The assertions reach its clips by index: the
     * video at 0 and the photo at 1, until an edit adds clips.
     */
    private Track main;

    @Before
    public void openEditor() throws Exception {
        edit = AppSteps.openEditor(3000, true);
        main = TimelineEditor.getInstance().getDataSource().getMainTrack();
        // A tap on the video's thumb in the storyboard selects it.
        click(((RecyclerView) edit.findViewById(R.id.rv_story_board)).findViewHolderForAdapterPosition(1).itemView);
    }

    @Test
    public void trimKeepsTheRangeAndCutRemovesTheMiddle() {
        ClipTrimBottomDialog trim = (ClipTrimBottomDialog) menu(1001, ClipTrimBottomDialog.class.getName());
        // Keeps 1000–2000 ms of the video. That is one second, 30 frames at the 3 s clip's 90
        // frames, so the video shrinks to 30 frames and the photo after it moves up from 90 to 30.
        trim.onTrimChanged(trim.videoTrimView, 0, 1000, 2000);
        click(trim.getView().findViewById(R.id.iv_clip_edit_ok));
        assertEquals(30, main.get(0).getTrimLength());
        assertEquals(30, main.get(1).getPosition());
        assertEquals("Trim", TimelineEditor.getInstance().undoStack.peek());

        ClipTrimBottomDialog cut = (ClipTrimBottomDialog) menu(1001, ClipTrimBottomDialog.class.getName());
        // The tv_cut tap switches the same panel to cutting, where the range given next is removed
        // rather than kept.
        click(cut.getView().findViewById(R.id.tv_cut));
        // Cuts 500–1500 ms out of the whole 3 s source, not out of the second kept by the trim.
        // What stays is 0–500 ms (15 frames) and 1500–3000 ms (from frame 45, for 45 frames), 2.0
        // s in all, as the time label shows.
        cut.onTrimChanged(cut.videoTrimView, 1, 500, 1500);
        assertEquals("0:02.0", ((TextView) cut.getView().findViewById(R.id.tv_trim_time)).getText().toString());
        click(cut.getView().findViewById(R.id.iv_clip_edit_ok));
        // Two video pieces and the photo, which now starts at 15 + 45 = 60.
        assertEquals(3, main.getClipCount());
        assertEquals(15, main.get(0).getTrimLength());
        assertEquals(45, main.get(1).getStart());
        assertEquals(45, main.get(1).getTrimLength());
        assertEquals(60, main.get(2).getPosition());
        assertEquals("Cut", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void speedTwoHalvesTheClipAndReadsBackTwo() {
        ClipSpeedBottomDialog dialog = (ClipSpeedBottomDialog) menu(1002, ClipSpeedBottomDialog.class.getName());
        CalibrationSeekBar bar = dialog.getView().findViewById(R.id.seekBarSpeed);
        // The test places 2x on a linear scale from 0.2x at progress 0 to 5x at max, which is 1.8
        // / 4.8 of the way. For a max of 100 that is 37.5, rounded to progress 38.
        bar.setProgress(Math.round(bar.getMax() * (2f - 0.2f) / (5f - 0.2f)));
        // Calling the stop-tracking callback stands for the finger lifting, and the speed is
        // applied then. At 2x the 90-frame video plays in 45 frames, so the photo moves up to 45.
        bar.userChangeListener.onStopTrackingTouch(bar);
        assertEquals(45, main.get(0).getTrimLength());
        assertEquals(45, main.get(1).getPosition());
        assertEquals("Speed", TimelineEditor.getInstance().undoStack.peek());
        click(dialog.getView().findViewById(R.id.iv_clip_edit_ok));

        ClipSpeedBottomDialog again = (ClipSpeedBottomDialog) menu(1002, ClipSpeedBottomDialog.class.getName());
        assertEquals("2.0", ((TextView) again.getView().findViewById(R.id.tvCurrentSpeed)).getText().toString());
        click(again.getView().findViewById(R.id.iv_clip_edit_apply));
        // The speed is stored as the fraction num/den, whose quotient must come to exactly 2.
        assertEquals(2f, ((MediaClip) main.get(1)).getSpeed().num * 1f / ((MediaClip) main.get(1)).getSpeed().den, 0f);
    }

    @Test
    public void volumePercentBecomesDecibelsUnmutesTheTrackAndZeroMutes() {
        ClipVolumeBottomDialog dialog = (ClipVolumeBottomDialog) menu(1003, ClipVolumeBottomDialog.class.getName());
        SeekBar bar = dialog.getView().findViewById(R.id.seekBarVolume);
        // Mutes the track first, so the later asserts show that a volume change clears the track's
        // mute as well as the clip's.
        TimelineEditor.getInstance().toggleMute();
        bar.setProgress(50);
        dialog.seekBarVolume.userChangeListener.onStopTrackingTouch(bar);
        MediaClip clip = (MediaClip) main.get(0);
        assertEquals(-30, clip.getVolume(), 0.001);
        assertFalse(clip.isMute());
        assertFalse(main.getMute());
        assertEquals("Volume", TimelineEditor.getInstance().undoStack.peek());
        // Progress 0 gives -60 dB, and at that level the clip counts as muted.
        bar.setProgress(0);
        dialog.seekBarVolume.userChangeListener.onStopTrackingTouch(bar);
        assertEquals(-60, clip.getVolume(), 0.001);
        assertTrue(clip.isMute());
    }

    @Test
    public void cropOfTheVideoIsStoredWithItsRatio() {
        // The crop panel is found by its own tag, not by its class name as the other panels are.
        CropDialogFragment dialog = (CropDialogFragment) menu(1004, "crop_fragment_tag");
        ((RecyclerView) dialog.getView().findViewById(R.id.rv_canvas_ratio)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Ends a crop gesture after the ratio at list position 1 was picked. The stored rect then
        // starts at (0.25, 0.2), is 0.5 wide and keeps that ratio's 1:1 format.
        dialog.cropView.listener.onCropEnded(1, 0, 0.5f, 0.4f, 0.5f, 0.4f);
        click(dialog.getView().findViewById(R.id.iv_clip_edit_ok));
        RectF crop = ((MediaClip) main.get(0)).getCropRect();
        assertEquals(0.25, crop.x, 1e-6);
        assertEquals(0.2, crop.y, 1e-6);
        assertEquals(0.5, crop.width, 1e-6);
        assertEquals(1, crop.formatX);
        assertEquals(1, crop.formatY);
        assertEquals("Crop", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void ratioResizesTheCanvasAndExportReadsIt() {
        CanvasRatioBottomDialog dialog = (CanvasRatioBottomDialog) menu(1008, CanvasRatioBottomDialog.class.getName());
        RecyclerView list = dialog.getView().findViewById(R.id.rv_canvas_ratio);
        // List position 1 is the square ratio here: the canvas becomes as high as it is wide, and
        // the project records FORMAT_1_1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorCanvas canvas = TimelineEditor.getInstance().getDataSource().getCanvas();
        assertEquals(canvas.getSize().mHeight, canvas.getSize().mWidth);
        assertEquals(CanvasHelper.FORMAT_1_1, dialog.project.getProportion());
        assertEquals("Ratio", TimelineEditor.getInstance().undoStack.peek());
        click(dialog.getView().findViewById(R.id.iv_clip_edit_ok));

        // Export starts the next activity with the project's ratio as the canvas_ratio extra; a
        // result of -1 would mean the extra was missing.
        edit.findViewById(R.id.btn_export).performClick();
        assertEquals(CanvasHelper.FORMAT_1_1, shadowOf(edit).getNextStartedActivity().getIntExtra("canvas_ratio", -1));
    }

    @Test
    public void backgroundBlurThenColour() {
        // Blur and colour exclude each other. Picking a blur sets mode 1, and a colour picked
        // afterwards sets mode 0 and clears the blur to 0. Each pick leaves its own undo label.
        CanvasBottomDialog dialog = (CanvasBottomDialog) menu(1009, CanvasBottomDialog.class.getName());
        EditorCanvas canvas = TimelineEditor.getInstance().getDataSource().getCanvas();
        ((RecyclerView) dialog.getView().findViewById(R.id.rv_canvas_blur)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(0.4f, canvas.getBlur(), 0f);
        assertEquals(1, canvas.getBackgroundMode());
        assertEquals("Blur", TimelineEditor.getInstance().undoStack.peek());
        ((RecyclerView) dialog.getView().findViewById(R.id.rv_canvas_color)).findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(0xff000000, canvas.getBackgroundColor());
        assertEquals(0, canvas.getBackgroundMode());
        assertEquals(0f, canvas.getBlur(), 0f);
        assertEquals("Background", TimelineEditor.getInstance().undoStack.peek());
    }

    /** Taps the main-menu item of this type and returns the panel it opened. */
    private Fragment menu(int type, String tag) {
        // menuItem finds the entry of this type in the first bottom navigation. The panel it opens
        // is a fragment added under the given tag.
        click(menuItem(edit.rvFirstBottomNavigation, type));
        return edit.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
