/*
 * Drives timeline and clip editing by touch. Events are built in view coordinates, shifted into
 * window coordinates and dispatched through the decor view. The paused main looper is advanced by
 * hand between events, and a frame is drawn where the screen would draw one. Each test opens the
 * editor on a 3 s video and a photo, waits until the preview has synced the timeline, and closes
 * the editor afterwards. Clips are located through clipView, and results are read from the main
 * track, the selection and the undo stack's top label.
 */
package com.cydalin.screen.recorder.module.edit;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.idle;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.text.TextClip;
import com.cydalin.screen.recorder.AppSteps;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.PlayerEditBoxView;
import com.cydalin.ui.TimeLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowScaleGestureDetector;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;
import app.timeline.draw.ClipView;
import editor.storyboard.TimelineEditor;

/**
 * Timeline and clip editing on the editor opened from the home screen's import of a 3 s video and
 * a photo (90 frames each). Frames tick only as the clock is advanced, as on a device, and a frame
 * is drawn where the screen would draw one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class TimelineEditingTest {
    private VideoEditActivity edit;
    /**
     * The editor's timeline view. Touch positions on it are in view pixels, so a clip's content
     * bounds are shifted by the view's scroll before they are used.
     */
    private TimeLineView timeline;
    private Track main;
    /**
     * Down time of the gesture in progress. It is set on ACTION_DOWN and carried by every later
     * event of that gesture.
     */
    private long downTime;

    @Before
    public void openEditor() throws Exception {
        edit = AppSteps.openEditor(3000, true);
        // the preview's surface syncs the timeline to the engine (the first undo step) off the main thread
        await(() -> edit.playFragment.totalDuration != 0);
        // Runs whatever the sync left queued on the main looper before the views are read.
        idle();
        timeline = edit.timeLineFragment.timeLineView;
        main = TimelineEditor.getInstance().getDataSource().getMainTrack();
    }

    /** Leaving the editor, as the user does, releases the player's timeline for the next one. */
    @After
    public void closeEditor() {
        AppSteps.closeEditor();
    }

    @Test
    public void textIsSelectedOnTheTimelineAndThePreviewWithItsMenu() throws Exception {
        TextClip text = addText("Hi");
        // A tap at (20, 40) hits no clip, so the selection reads -1. Tapping the text's row then
        // selects it by its id, opens menu 1012 and shows the edit box.
        tap(timeline, 20, 40);
        assertEquals(-1, edit.getPlaybackState());
        Rect box = clipView(text).getBounds();
        tap(timeline, box.centerX() - timeline.getScrollX(), box.centerY() - timeline.getScrollY());
        assertEquals(text.getMid(), edit.getPlaybackState());
        assertEquals(1012, edit.secondMenuAdapter.getMenuType());
        assertEquals(View.VISIBLE, edit.playFragment.mClipEditBox.getVisibility());

        // Tapping empty timeline deselects the text and hides the box. A tap on the preview's
        // centre reselects the text and shows the box again.
        tap(timeline, 20, 40);
        assertEquals(View.GONE, edit.playFragment.mClipEditBox.getVisibility());
        View preview = edit.playFragment.mBackgroundView;
        tap(preview, preview.getWidth() / 2f, preview.getHeight() / 2f);
        assertEquals(text.getMid(), edit.getPlaybackState());
        assertEquals(View.VISIBLE, edit.playFragment.mClipEditBox.getVisibility());
    }

    @Test
    public void splitCutsTheSelectedTextAtTheCursor() throws Exception {
        TextClip text = addText("Hi");
        // 48 px of finger scroll at 1.6 px a frame: the cursor moves 30 frames into the text
        drag(timeline, 300, 20, -48, 0, false);
        frame(timeline);
        // Rounds the cursor to the nearest whole frame: 29.6 becomes 30.
        long cut = (long) (edit.getCurrentPosition() + 0.5f);
        assertTrue(menuItem(edit.rvSecondBottomNavigation, 2001).isEnabled());
        click(menuItem(edit.rvSecondBottomNavigation, 2001));
        List<Clip> texts = clipsOfType(5);
        assertEquals(2, texts.size());
        assertEquals(text.getPosition(), texts.get(0).getPosition());
        // Trim ends are inclusive. For a 90-frame text at position 0 cut at 30, the first piece
        // ends at 29, and the second starts at 30 and ends at 90 - 30 - 1 = 59.
        assertEquals(cut - text.getPosition() - 1, texts.get(0).getTrimRange().getEnd());
        assertEquals(cut, texts.get(1).getPosition());
        assertEquals(90 - (cut - text.getPosition()) - 1, texts.get(1).getTrimRange().getEnd());
        assertEquals("Split", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void duplicateInsertsTheCopyAfterItsSource() {
        selectStoryboardClip(0);
        Clip source = main.get(0);
        // Duplicating the selected video puts the copy at 90, with inclusive end 89, and shifts
        // the photo to 180.
        click(menuItem(edit.rvFirstBottomNavigation, 1010));
        assertEquals(3, main.getClipCount());
        assertEquals(source.getPath(), main.get(1).getPath());
        assertEquals(90, main.get(1).getPosition());
        assertEquals(89, main.get(1).getTrimRange().getEnd());
        assertEquals(180, main.get(2).getPosition());
    }

    @Test
    public void deleteRemovesTheSelectedClipButNeverTheLastMainClip() {
        Clip photo = main.get(1);
        selectStoryboardClip(0);
        // Deleting the video moves the photo up to 0. A second delete, of the only clip left, is
        // refused with a toast.
        click(menuItem(edit.rvFirstBottomNavigation, 1011));
        assertEquals(1, main.getClipCount());
        assertEquals(photo.getMid(), main.get(0).getMid());
        assertEquals(0, photo.getPosition());

        selectStoryboardClip(0);
        click(menuItem(edit.rvFirstBottomNavigation, 1011));
        assertEquals(1, main.getClipCount());
        assertEquals(edit.getString(R.string.delete_clip_failed_cause_at_least_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDragsAMainClipOneSlotOnward() {
        Clip video = main.get(0);
        click(menuItem(edit.rvFirstBottomNavigation, 1007));
        // The 600 ms hold makes the press a long press. Moving 56 px right then carries the video
        // past the photo, which ends up at 0 with the video at 90.
        drag(timeline, 250, 80, 56, 0, true);
        assertEquals(video.getMid(), main.get(1).getMid());
        assertEquals(0, main.get(0).getPosition());
        assertEquals(90, video.getPosition());
        assertEquals("Move", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void draggingTheRightHandleTrimsTheSelectedClip() {
        selectStoryboardClip(0);
        click(menuItem(edit.rvFirstBottomNavigation, 1007));
        Rect clip = clipView(main.get(0)).getBounds();
        // Starts on the clip's right edge, shifted into view coordinates, and pulls 32 px to the
        // left.
        drag(timeline, clip.right - timeline.getScrollX(), clip.centerY() - timeline.getScrollY(), -32, 0, false);
        // 32 px at 1.6 px a frame, less what the touch threshold and snapping keep
        long end = main.get(0).getTrimRange().getEnd();
        // A full 20-frame pull would leave the end at 69. The end must still have moved, so 89 is
        // excluded.
        assertTrue("end " + end, end >= 69 && end < 89);
        // The photo starts straight after the video's inclusive end.
        assertEquals(end + 1, main.get(1).getPosition());
        assertEquals("Trim", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void textIsDoubleTappedToTheFrontAndDraggedOntoANewTrackBelow() throws Exception {
        TextClip one = addText("One");
        // Menu 2501 opens the text dialog again, which adds the second text.
        click(menuItem(edit.rvSecondBottomNavigation, 2501));
        TextClip two = addTextToDialog("Two");
        // each frame would advance the clock, running out the double-tap timeout between taps
        ShadowChoreographer.setPaused(true);
        Rect row = clipView(one).getBounds();
        tap(timeline, row.centerX() - timeline.getScrollX(), row.centerY() - timeline.getScrollY());
        tap(timeline, row.centerX() - timeline.getScrollX(), row.centerY() - timeline.getScrollY());
        // The two taps on text one must leave it at a higher level than text two.
        assertTrue(one.getLevel() > two.getLevel());

        Rect rect = clipView(two).getBounds();
        // The highest level in use before the drag. A long-press drag 80 px down must put text two
        // on a level above it, as the first clip of that level's track, and the 48 px to the right
        // must leave it past position 0.
        int below = TimelineEditor.getInstance().getDataSource().getMaxLevel();
        drag(timeline, rect.centerX() - timeline.getScrollX(), rect.centerY() - timeline.getScrollY(), 48, 80, true);
        assertTrue(two.getLevel() > below);
        assertEquals(two.getMid(), TimelineEditor.getInstance().getDataSource().getTrackByLevel(two.getLevel()).get(0).getMid());
        assertTrue(two.getPosition() > 0);
        assertEquals("Move", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void editBoxMovesTheTextAndItsCloseCornerDeletesIt() throws Exception {
        TextClip text = addText("Hi");
        PlayerEditBoxView box = edit.playFragment.mClipEditBox;
        assertEquals(View.VISIBLE, box.getVisibility());
        drag(box, box.getWidth() / 2f, box.getHeight() / 2f, 36, 18, false);
        // The drag shifts the centre by a fraction of the box: y by 18 / box height from 0.5, and
        // x to 0.6.
        assertEquals(0.6, text.getTransformCenter().x, 0.01);
        assertEquals(0.5 + 18.0 / box.getHeight(), text.getTransformCenter().y, 0.01);
        assertEquals("Move", TimelineEditor.getInstance().undoStack.peek());

        idle();
        // corners[0] and corners[1] give the x and y of the corner that deletes the text, which
        // must then be gone from the editor.
        tap(box, box.corners[0], box.corners[1]);
        assertNull(TimelineEditor.getInstance().getClipById2(text.getMid()));
        assertEquals("Delete clip", TimelineEditor.getInstance().undoStack.peek());
    }

    @Test
    public void undoAndRedoRestoreTheModelAndShowTheStep() {
        Clip video = main.get(0);
        selectStoryboardClip(0);
        click(menuItem(edit.rvFirstBottomNavigation, 1011));
        assertTrue(edit.playFragment.ivUndo.isEnabled());

        click(edit.playFragment.ivUndo);
        assertEquals(2, main().getClipCount());
        assertEquals(video.getMid(), main().get(0).getMid());
        assertEquals(90, main().get(1).getPosition());
        // Undo names the step it took back in the top toast. Once the delete is undone, no step is
        // left to undo.
        assertEquals("Delete clip", edit.topToastTextView.getText().toString());
        assertFalse(edit.playFragment.ivUndo.isEnabled());

        // Redo applies the delete again, leaving the photo alone at 0 and nothing left to redo.
        click(edit.playFragment.ivRedo);
        assertEquals(1, main().getClipCount());
        assertEquals(0, main().get(0).getPosition());
        assertFalse(edit.playFragment.ivRedo.isEnabled());
    }

    @Test
    public void pinchZoomsTheTimelineInNoFurtherThanFullScale() {
        // Robolectric's scale detector keeps touches to itself; it reports the factor it is given
        float before = timeline.frameScale;
        int width = clipView(main.get(0)).getBounds().width();
        pinch(2f);
        // A factor of 2 doubles the frame scale and, within 2 px of rounding, the clip's width on
        // screen.
        assertEquals(before * 2, timeline.frameScale, 1e-4f);
        assertEquals(width * 2, clipView(main.get(0)).getBounds().width(), 2);
        // capped at 1, then read back from the whole-pixel scroll at the cursor's frame
        pinch(100f);
        assertTrue(timeline.frameScale <= 1f && timeline.frameScale > 0.95f);
    }

    @Test
    public void removeWatermarkHidesItAndTurnsTheSettingOff() {
        // One tap on the watermark both flags its removal in the data source and turns the stored
        // setting off.
        click(edit.playFragment.ivWatermark);
        assertTrue(TimelineEditor.getInstance().getDataSource().isRemoveWatermarkProTrail());
        assertFalse(SettingsStore.getInstance().isWatermarkEnabled());
        assertEquals(View.GONE, edit.playFragment.ivWatermark.getVisibility());
    }

    private TextClip addText(String value) throws Exception {
        click(menuItem(edit.rvFirstBottomNavigation, 1005));
        return addTextToDialog(value);
    }

    private TextClip addTextToDialog(String value) {
        ((EditText) edit.textDialog.getView().findViewById(R.id.et_text_input)).setText(value);
        // While the dialog is open, the new text is the selected clip, so its id comes from
        // getPlaybackState. The lookup is made before the complete button closes the dialog.
        TextClip text = (TextClip) TimelineEditor.getInstance().getClipById2(edit.getPlaybackState());
        click(edit.textDialog.getView().findViewById(R.id.iv_complete));
        return text;
    }

    /**
     * Reads the main track afresh on each call, for the steps after undo and redo, which may leave
     * a different Track than the one the field holds.
     */
    private Track main() {
        return TimelineEditor.getInstance().getDataSource().getMainTrack();
    }

    /**
     * Collects clips of one type in data-source order; the split test counts type 5.
     */
    private List<Clip> clipsOfType(int type) {
        List<Clip> clips = new ArrayList<>();
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            if (clip.getType() == type) {
                clips.add(clip);
            }
        }
        return clips;
    }

    private ClipView clipView(Clip clip) {
        // Draws a frame first, so the track rows and their clip bounds match the model. Clips are
        // matched by id, and if none is found the test fails.
        frame(timeline);
        for (int i = 0; i < timeline.trackRows.size(); i++) {
            for (ClipView view : timeline.trackRows.valueAt(i).getClipViews()) {
                if (view.getClip().getMid() == clip.getMid()) {
                    return view;
                }
            }
        }
        throw new AssertionError("no view of " + clip);
    }

    private void selectStoryboardClip(int index) {
        RecyclerView storyboard = edit.findViewById(R.id.rv_story_board);
        // Clip thumbs sit at odd storyboard positions: clip 0 at 1, clip 1 at 3.
        click(storyboard.findViewHolderForAdapterPosition(1 + 2 * index).itemView);
    }

    /** A finger tap on the view, delivered through the window as the screen delivers it. */
    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Gives the work posted by the tap 50 ms of looper time to run.
        idleFor(50);
    }

    /** A finger drag in 8 steps, a frame drawn after each, held still before it lifts (no fling). */
    private void drag(View view, float x, float y, float dx, float dy, boolean longPress) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A 600 ms hold is past the platform's long-press timeout; a 20 ms hold is not.
        idleFor(longPress ? 600 : 20);
        for (int i = 1; i <= 8; i++) {
            // Step i is i/8 of the way, so for a dx of -48 each step moves 6 px.
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8);
            frame(view);
        }
        idleFor(300);
        // This move after the pause repeats the end point, so the velocity tracker sees no motion
        // before the lift.
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** One pinch as the detector reports it: begin, a scale by the factor, end. */
    private void pinch(float factor) {
        ScaleGestureDetector detector = timeline.scaleDetector;
        ShadowScaleGestureDetector pinch = shadowOf(detector);
        // The shadow reports this factor to the listener calls that follow.
        pinch.setScaleFactor(factor);
        pinch.getListener().onScaleBegin(detector);
        pinch.getListener().onScale(detector);
        pinch.getListener().onScaleEnd(detector);
        idle();
    }

    private void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        // The event is placed in window coordinates, offset by the view's position in the window,
        // so the decor view routes it down to the view as a real touch would be routed.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
        edit.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // 16 ms of looper time after each event, about one frame at 60 Hz.
        idleFor(16);
    }

    /** Draws the view as the screen would on the next frame. */
    private static void frame(View view) {
        // The bitmap matches the view's size. createBitmap throws if the view has not been laid
        // out to a non-zero size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
