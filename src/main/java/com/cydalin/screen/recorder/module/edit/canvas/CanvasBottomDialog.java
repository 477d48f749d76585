/*
 * Bottom sheet that sets the editor canvas background to either a blur level or a solid color.
 * initData reads the current canvas from TimelineEditor and preselects a row only in the list that
 * matches the background mode, where 1 is blur and 0 is color. A click in one list clears the
 * other's selection and calls applyBlurValue or applyBackgroundColor. Each of these writes the
 * shared canvas, shows or hides the blur effect track, and commits with an undo label.
 */
package com.cydalin.screen.recorder.module.edit.canvas;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.EditorCanvas;
import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.milelia.app.main.module.editor.PlayerController;
import canvas.ui.BlurAdapter;
import canvas.ui.CanvasHelper;
import canvas.ui.ColorAdapter;
import editor.storyboard.TimelineEditor;
import app.dialog.BaseBottomDialog;

public class CanvasBottomDialog extends BaseBottomDialog {

    public RecyclerView rvCanvasBlur;

    public RecyclerView rvCanvasColor;

    /**
     * Linear search by exact float equality over the same steps the blur list shows; a value not
     * exactly equal to a step returns -1 and leaves no blur row selected.
     */
    public int indexOfBlur(float val) {
        float[] values = CanvasHelper.getProgressSteps();
        int index = -1;
        for (int i = 0; i < values.length; i++) {
            if (val == values[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Exact match against the palette the color list shows; a custom color not in the palette
     * gives -1, so no color row is selected.
     */
    public int indexOfColor(int col) {
        int[] colors = CanvasHelper.getColorPalette();
        int index = -1;
        for (int i = 0; i < colors.length; i++) {
            if (col == colors[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_canvas;
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        // Half the screen less a little, e.g. a 2000 px tall screen gives (int) 980.0 = 980 px.
        return (int) (ScreenUtil.getScreenHeight(requireContext()) * 0.49f);
    }

    @Override
    public void initViews(View v) {

    }

    @Override
    public void initData() {
        final float[] blurValues = CanvasHelper.getProgressSteps();
        final int[] colors = CanvasHelper.getColorPalette();

        final EditorCanvas canvas = TimelineEditor.getInstance().getDataSource().getCanvas();
        float blurVal = canvas.getBlur();
        // Stays -1 unless the canvas is in blur mode, so at most one of the two lists opens with a
        // selection.
        int blurIdx = -1;
        // background mode 1: blurred background
        if (canvas.getBackgroundMode() == 1) {
            blurIdx = indexOfBlur(blurVal);
        }

        int colorVal = canvas.getBackgroundColor();
        int colorIdx = -1;
        // background mode 0: solid color background
        if (canvas.getBackgroundMode() == 0) {
            colorIdx = indexOfColor(colorVal);
        }

        final BlurAdapter blurAdapter = new BlurAdapter(getContext(), blurValues, blurIdx);
        final ColorAdapter colorAdapter = new ColorAdapter(getContext(), colors, colorIdx);

        rvCanvasBlur.setAdapter(blurAdapter);
        rvCanvasColor.setAdapter(colorAdapter);

        blurAdapter.setListener(new BlurAdapter.BlurItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The adapter was built from this same array, so a row position indexes it
                // directly.
                float blur = blurValues[position];
                // true records an undo step and commits, rather than the plain save path.
                applyBlurValue(blur, true);
                // Only one background kind can be active, so the color list loses its highlight.
                colorAdapter.clearSelection();
            }
        });

        colorAdapter.setListener(new ColorAdapter.ColorItemClickListener() {

            @Override
            public void onItemClick(int position) {
                int color = colors[position];
                applyBackgroundColor(color);
                // Picking a color turns blur off in applyBackgroundColor, so the blur row
                // highlight is dropped to match.
                blurAdapter.clearSelection();
            }
        });
    }

    /**
     * Blur is reset to 0 and the blur track is hidden so a later switch back does not show a stale
     * blur; the undo label is pushed before the commit it names.
     */
    public final void applyBackgroundColor(int color) {
        TimelineEditor.getInstance().getDataSource().getCanvas().setBackgroundColor(color);
        TimelineEditor.getInstance().getDataSource().getCanvas().setBlur(0f);
        TimelineEditor.getInstance().getDataSource().getCanvas().setBackgroundMode(0);
        TimelineEditor.getInstance().getDataSource().hideBlurEffectTrack();
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.background));
        TimelineEditor.getInstance().commitAndSave(true);
    }

    /**
     * Color is reset to 0 and mode set to 1 before the track is updated and shown; with addUndo
     * false the edit is saved through saveEditAndSync without an undo entry.
     */
    public final void applyBlurValue(float blur, boolean addUndo) {
        TimelineEditor.getInstance().getDataSource().getCanvas().setBlur(blur);
        TimelineEditor.getInstance().getDataSource().getCanvas().setBackgroundColor(0);
        TimelineEditor.getInstance().getDataSource().getCanvas().setBackgroundMode(1);
        TimelineEditor.getInstance().getDataSource().updateEffectTrackBlur(blur);
        TimelineEditor.getInstance().getDataSource().showBlurEffectTrack();
        if (addUndo) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.blur));
            TimelineEditor.getInstance().commitAndSave(true);
        } else {
            TimelineEditor.getInstance().saveEditAndSync();
        }

        // Runs in both branches; applyBackgroundColor does not pause playback.
        PlayerController.getInstance().pause();
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Each pick was already committed on click, so closing keeps the changes rather than
            // applying them.
            case R.id.iv_clip_edit_ok:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
