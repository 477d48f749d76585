/*
 * Drives the editor's text dialog as a user would: taps on menu items, typing, preset colour picks
 * and seek-bar drags, then reads the TextClip that TimelineEditor holds to see each change land in
 * the model. The first test follows one clip from adding through colouring, re-editing and three
 * later menu items that change the count of type-5 clips. The second drags the style, border and
 * shadow bars with real touch events.
 */
package app.text.panel;

import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.closeEditor;
import static com.cydalin.screen.recorder.AppSteps.idle;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.view.ColorSelector;
import com.cydalin.ui.TimeLineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.timeline.render.TextRenderer;
import d.h.g.a.storage.StoragePaths;
import editor.storyboard.TimelineEditor;

/** A text clip added, coloured, edited, copied, split and deleted from the editor's text menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1400dp")
public class TextSettingsDialogTest {

    @Test
    public void textIsAddedWithItsFontAndColoursThenEditedAndDeleted() throws Exception {
        // the system fonts as the app copies them on a device
        for (String font : new String[]{"Roboto-Regular.ttf", "NotoSansCJK-Regular.ttc"}) {
            // Each font is placed in a folder named after the file without its extension, so
            // Roboto-Regular.ttf goes into Roboto-Regular/; the files are created empty.
            File dir = new File(StoragePaths.getFontsDir(), font.substring(0, font.lastIndexOf('.')));
            dir.mkdirs();
            new FileOutputStream(new File(dir, font)).close();
        }
        VideoEditActivity edit = openEditor(2000, true);

        click(menuItem(edit.rvFirstBottomNavigation, 1005));
        TextSettingsDialog dialog = edit.textDialog;
        EditText input = dialog.getView().findViewById(R.id.et_text_input);
        input.setText("Hello");
        // The value of getPlaybackState is passed as the clip id here, and again at the deletion
        // check below.
        TextClip text = (TextClip) TimelineEditor.getInstance().getClipById2(edit.getPlaybackState());
        assertEquals(5, text.getType());
        assertEquals("Hello", text.getText());
        assertEquals("Roboto-Regular", text.getFontName());
        TimeLineView timeline = edit.timeLineFragment.timeLineView;
        // The timeline is drawn into an off-screen bitmap of its own size before the track row at
        // the clip's level is inspected.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(timeline.trackRows.get(text.getLevel()).getClipViews().get(0) instanceof TextRenderer);
        assertEquals(View.VISIBLE, edit.playFragment.mClipEditBox.getVisibility());

        click(dialog.getView().findViewById(R.id.iv_text_color));
        ColorSelector fill = dialog.getView().findViewById(R.id.layout_text_color).findViewById(R.id.color_picker);
        pick(fill, 7);
        assertEquals(ColorSelector.PRESET_COLORS[7], text.getFillColor());
        click(dialog.getView().findViewById(R.id.rb_text_border));
        ColorSelector border = (ColorSelector) ((View) dialog.getView().findViewById(R.id.sb_border_width).getParent()).findViewById(R.id.color_picker);
        pick(border, 3);
        assertTrue(text.getBorder().isEnable());
        assertEquals(ColorSelector.PRESET_COLORS[2], text.getBorder().getColor());
        click(dialog.getView().findViewById(R.id.iv_text_animation));
        RecyclerView motions = dialog.getView().findViewById(R.id.rv_text_animation);
        // Position 1 of the animation list is expected to set a fade-in motion path on the clip.
        click(motions.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(text.getAnimation().endsWith("motions/basic/fade_in/Data/fade_in.xml"));
        click(dialog.getView().findViewById(R.id.iv_complete));
        assertFalse(dialog.isShowing());
        // Completing the dialog closes it and leaves "Edit text" on top of the undo stack.
        assertEquals("Edit text", TimelineEditor.getInstance().undoStack.peek());

        click(menuItem(edit.rvSecondBottomNavigation, 2502));
        EditText again = edit.textDialog.getView().findViewById(R.id.et_text_input);
        assertEquals("Hello", again.getText().toString());
        again.setText("你好");
        assertEquals("你好", text.getText());
        assertEquals("NotoSansCJK-Regular", text.getFontName());
        click(edit.textDialog.getView().findViewById(R.id.iv_complete));

        // The count of type-5 clips is traced through three items: 1 before, 2 after item 2002, 3
        // after item 2001, and back to 2 after item 2003, when no clip has the playback-state id
        // any more.
        click(menuItem(edit.rvSecondBottomNavigation, 2002));
        assertEquals(2, texts());
        click(menuItem(edit.rvSecondBottomNavigation, 2001));
        assertEquals(3, texts());
        int mid = edit.getPlaybackState();
        click(menuItem(edit.rvSecondBottomNavigation, 2003));
        assertNull(TimelineEditor.getInstance().getClipById2(mid));
        assertEquals(2, texts());
    }

    /** The style tab's size and spacing bars and the border and shadow bars show and are dragged into the clip. */
    @Test
    public void styleBorderAndShadowBarsAreDraggedIntoTheClip() throws Exception {
        VideoEditActivity edit = openEditor(2000, true);
        click(menuItem(edit.rvFirstBottomNavigation, 1005));
        View panel = edit.textDialog.getView();
        ((EditText) panel.findViewById(R.id.et_text_input)).setText("Hello");
        TextClip text = (TextClip) TimelineEditor.getInstance().getClipById2(edit.getPlaybackState());

        click(panel.findViewById(R.id.iv_text_fancy));
        drag(edit, panel.findViewById(R.id.sb_text_size));
        // The expected 235 is 10 + 300 × 0.75 for a three-quarter drag, with 3 of slack; the
        // spacing checks below expect 0.5 × 75 = 37.5 and -30 + 60 = 30 the same way, each within
        // 1.
        assertEquals(10 + 300 * 0.75, text.getTextSize(), 3);
        drag(edit, panel.findViewById(R.id.sb_word_spacing));
        assertEquals(0.5 * 75, text.getCharSpace(), 1);
        drag(edit, panel.findViewById(R.id.sb_line_spacing));
        assertEquals(-30 + 80 * 0.75, text.getLineSpace(), 1);

        click(panel.findViewById(R.id.iv_text_color));
        click(panel.findViewById(R.id.rb_text_border));
        View border = (View) panel.findViewById(R.id.sb_border_width).getParent();
        pick(border.findViewById(R.id.color_picker), 3);
        drag(edit, border.findViewById(R.id.sb_border_width));
        // After the border bar's drag, the border size is expected near 37; after the shadow
        // radius bar's drag, the shadow's x offset is expected near 7.
        assertEquals(37, text.getBorder().mSize, 1);
        click(panel.findViewById(R.id.rb_text_shadow));
        View shadow = (View) panel.findViewById(R.id.sb_shadow_radius).getParent();
        pick(shadow.findViewById(R.id.color_picker), 3);
        drag(edit, shadow.findViewById(R.id.sb_shadow_radius));
        assertTrue(text.getShadow().isEnable());
        assertEquals(7, text.getShadow().mOffsetX, 1);
    }

    /** A finger on the bar's track, dragged through the window from its start to three quarters of its width. */
    private static void drag(VideoEditActivity edit, SeekBar bar) {
        // Coordinates are taken in the window because the events go to the decor view, which
        // hit-tests them down to the bar. For a bar at x 20, 300 wide with 16 padding on each
        // side, from is 36 and to is 36 + 0.75 × 268 = 237.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, from = at[0] + bar.getPaddingLeft();
        float to = from + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        // Down at the start, then move and up at the end, all sharing one downTime; the looper
        // idles after each event so the bar's listeners run before the next one.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1] == 0 ? from : to, y, 0);
            edit.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }

    private static int texts() {
        int count = 0;
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            // Type 5 is the type the added TextClip reported in the first test.
            count += clip.getType() == 5 ? 1 : 0;
        }
        return count;
    }

    @After
    public void tearDown() {
        closeEditor();
    }

    private static void pick(ColorSelector selector, int position) {
        // Scrolling and idling first lets the RecyclerView lay out that position;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        selector.scrollToPosition(position);
        idle();
        click(selector.findViewHolderForAdapterPosition(position).itemView);
    }
}
