/*
 * Walks the editor's transition flow under Robolectric's paused looper, so posted UI work runs
 * only at click, await or idle steps. A storyboard tap and bottom-menu item 1010 leave the main
 * track with three clips. A tap on the storyboard cover at position 2 then opens the transition
 * dialog, where the test picks a transition, moves the duration slider to its end and applies the
 * choice to every join. Results are read back from the TimelineEditor singleton, keyed by clip id,
 * and the editor is closed after each test so no activity carries over.
 */
package com.cydalin.screen.recorder.module.edit.transition;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.closeEditor;
import static com.cydalin.screen.recorder.AppSteps.idle;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.editor.timeline.transition.TransitionAdapter;
import editor.storyboard.TimelineEditor;

/** A bundled transition put on the join the user taps, stretched to the validator's cap, then applied to all joins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BottomTransitionDialogTest {

    @After
    public void tearDown() {
        // Closes the editor that openEditor opened, so the next test starts with a fresh one.
        closeEditor();
    }

    @Test
    public void transitionIsAppliedCappedAtHalfTheShorterClipAndAppliedToAll() throws Exception {
        VideoEditActivity edit = openEditor(2000, true);
        RecyclerView storyboard = edit.findViewById(R.id.rv_story_board);
        click(storyboard.findViewHolderForAdapterPosition(1).itemView);
        // Picks bottom-menu item 1010 on the selected clip; after it the main track must hold
        // three clips, which gives two joins before any transition is set.
        click(menuItem(edit.rvFirstBottomNavigation, 1010));
        Track main = TimelineEditor.getInstance().getDataSource().getMainTrack();
        assertEquals(3, main.getClipCount());
        // Tapping the cover at adapter position 2 opens BottomTransitionDialog, which is found
        // below by its class-name tag.
        click(storyboard.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_cover));

        BottomTransitionDialog dialog = (BottomTransitionDialog) edit.getSupportFragmentManager()
                .findFragmentByTag(BottomTransitionDialog.class.getName());
        RecyclerView list = dialog.getView().findViewById(R.id.rv_transition_list);
        TransitionAdapter adapter = (TransitionAdapter) list.getAdapter();
        // the user taps a transition once its thumbnail shows
        await(() -> adapter.getItemCount() == 3 && !adapter.getItem(1).isSelected());
        // the slider stops at the shorter clip of the join, 60 frames = 2 s
        SeekBar slider = dialog.getView().findViewById(R.id.seekBarSpeed);
        // The slider's 2000 is that 2 s in milliseconds, shown with one decimal place as 2.0s.
        assertEquals(2000, slider.getMax());
        assertEquals("2.0s", ((TextView) dialog.getView().findViewById(R.id.tvMaxSpeed)).getText().toString());

        // Picking item 1 puts a transition after the left clip, looked up below by that clip's id;
        // before the slider moves, its range is 15.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Clip left = main.get(0);
        ClipTransition transition = TimelineEditor.getInstance().getTransition(left.getMid(), true);
        assertTrue(transition.getSourcePath().endsWith("transitions/basic/fade/Data"));
        assertEquals(15, transition.getRange());

        slider.setProgress(2000);
        // Calls the listener's onStopTrackingTouch by hand, as releasing a drag would, because the
        // test relies on that callback to commit the new range; idle() then runs what the callback
        // posted under the paused looper.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        // The full 2000 ms on the slider gives 30 frames, which is half of the shorter clip's 60
        // frames, so the range stops at that cap.
        assertEquals(30, TimelineEditor.getInstance().getTransition(left.getMid(), true).getRange());

        // Apply copies the chosen source and its 30-frame range to the other join, which is looked
        // up by the middle clip's id.
        click(dialog.getView().findViewById(R.id.iv_clip_edit_apply));
        ClipTransition second = TimelineEditor.getInstance().getTransition(main.get(1).getMid(), true);
        assertEquals(transition.getSourcePath(), second.getSourcePath());
        assertEquals(30, second.getRange());
    }
}
