/*
 * Connects the inflated trim layout to ClipTrimBottomDialog. The constructor looks up six views by
 * id and stores them in the dialog's public fields. It also routes taps on the apply and OK
 * buttons to dialog.onClick. The required lookups throw when an id is missing from the layout.
 * unbind reverses all of this once.
 */
package com.cydalin.screen.recorder.module.edit.trim;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.VideoTrimView;

public class ClipTrimBottomDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value here marks the bindings as cleared.
     */
    public ClipTrimBottomDialog target;

    /**
     * Kept so unbind can detach the click listeners it set.
     */
    public View applyView;
    public View okView;

    public ClipTrimBottomDialog_ViewBinding(final ClipTrimBottomDialog dialog, View source) {
        this.target = dialog;

        dialog.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
        dialog.tvTrimTime = Utils.findRequiredViewAsType(source, R.id.tv_trim_time, "field 'tvTrimTime'", TextView.class);
        dialog.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
        dialog.videoTrimView = Utils.findRequiredViewAsType(source, R.id.video_trim_view, "field 'videoTrimView'", VideoTrimView.class);
        dialog.tv_trim = Utils.findRequiredViewAsType(source, R.id.tv_trim, "field 'tv_trim'", TextView.class);
        dialog.tv_cut = Utils.findRequiredViewAsType(source, R.id.tv_cut, "field 'tv_cut'", TextView.class);

        applyView = Utils.findRequiredView(source, R.id.iv_clip_edit_apply, "method 'onClick'");
        // The debouncing listener drops a second click that arrives before the first is handled,
        // so a double tap does not dismiss or confirm twice.
        applyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onClick(v);
            }
        });

        okView = Utils.findRequiredView(source, R.id.iv_clip_edit_ok, "method 'onClick'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ClipTrimBottomDialog dialog = this.target;
        if (dialog == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind call hit the exception above.
        this.target = null;

        dialog.tvStartTime = null;
        dialog.tvTrimTime = null;
        dialog.tvEndTime = null;
        // Nulling videoTrimView here is what the dialog's onProgress null check relies on after
        // teardown.
        dialog.videoTrimView = null;
        dialog.tv_trim = null;
        dialog.tv_cut = null;

        applyView.setOnClickListener(null);
        applyView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
