/*
 * Bottom sheet for choosing the canvas aspect ratio. setProject must be called before initData,
 * which reads the project's proportion to mark the current row. A click takes the chosen format's
 * canvas type, and CanvasHelper.calcSize turns it and the project's original width and height into
 * a size. That size is set on the shared canvas, and an image background clip, mode 2, is resized
 * to match. The change is then committed with an undo label, stored on the project, playback is
 * paused and the row is highlighted.
 */
package com.cydalin.screen.recorder.module.edit.canvas;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.EditorCanvas;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.project.Project;
import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.milelia.app.main.module.editor.PlayerController;
import canvas.ui.CanvasHelper;
import canvas.ui.RatioAdapter;
import app.event.CanvasFormat;
import editor.storyboard.TimelineEditor;
import app.dialog.BaseBottomDialog;

import java.util.ArrayList;

public class CanvasRatioBottomDialog extends BaseBottomDialog {

    public RecyclerView rvCanvasRatio;

    public Project project;

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_canvas_ratio;
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        return (int) (ScreenUtil.getScreenHeight(requireContext()) * 0.49f);
    }

    @Override
    public void initViews(View v) {

    }

    @Override
    public void initData() {

        // The stored proportion is the canvas type written by setProportion below, so reopening
        // marks the last choice.
        int currentRatio = project.getProportion();

        final ArrayList<CanvasFormat> ratios = CanvasHelper.getRatioList();
        final RatioAdapter ratioAdapter = new RatioAdapter(getContext(), ratios, currentRatio);
        rvCanvasRatio.setAdapter(ratioAdapter);
        ratioAdapter.setListener(new RatioAdapter.RatioItemClickListener() {

            @Override
            public void onItemClick(int position) {

                CanvasFormat format = ratios.get(position);
                int proportion = format.getCanvasType();

                // The size is always derived from the project's original dimensions, not from the
                // current canvas size.
                Size size = CanvasHelper.calcSize(proportion, project.getOriginalWidth(), project.getOriginalHeight());
                EditorCanvas canvas = TimelineEditor.getInstance().getDataSource().getCanvas();
                TimelineEditor.getInstance().getDataSource().getCanvas().setSize(size);
                // background mode 2: image background, its clip follows the new size
                if (canvas.getBackgroundMode() == 2) {
                    TimelineEditor.getInstance().getDataSource().refreshImageBgClipSize(size);
                }
                // The label goes first: a commit that changes nothing drops the newest label.
                TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.ratio));
                // The size change is committed before the project records the proportion.
                TimelineEditor.getInstance().commitAndSave(false);
                // Saved so the next initData preselects this ratio.
                project.setProportion(proportion);
                PlayerController.getInstance().pause();
                // The highlight moves only after the change is applied.
                ratioAdapter.setSelected(position);
            }
        });
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons just close the sheet; each ratio pick was already committed on click.
            case R.id.iv_clip_edit_apply:
                dismiss();
                break;
            case R.id.iv_clip_edit_ok:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Must precede initData, which reads project without a null check.
     */
    public void setProject(Project project) {
        this.project = project;
    }
}
