/*
 * Connects the inflated volume layout to ClipVolumeBottomDialog. The constructor fills the
 * dialog's five view fields by id and routes taps on the apply and OK buttons to dialog.onClick
 * through debouncing listeners. The required lookups throw when an id is missing from the layout.
 * unbind nulls the fields and detaches the listeners, and throws if called a second time.
 */
package com.cydalin.screen.recorder.module.edit.volume;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

public class ClipVolumeBottomDialog_ViewBinding implements Unbinder {
    public ClipVolumeBottomDialog target;

    /**
     * Kept so unbind can detach the click listeners it set.
     */
    public View applyView;
    public View okView;

    public ClipVolumeBottomDialog_ViewBinding(final ClipVolumeBottomDialog dialog, View source) {
        this.target = dialog;

        dialog.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seekBarVolume, "field 'seekBarVolume'", CalibrationSeekBar.class);
        dialog.tvVolume = Utils.findRequiredViewAsType(source, R.id.tvVolume, "field 'tvVolume'", TextView.class);

        // One view serves as both the ivApply field and a click target. castView checks that it is
        // an ImageView before storing it.
        applyView = Utils.findRequiredView(source, R.id.iv_clip_edit_apply, "field 'ivApply' and method 'onClick'");
        dialog.ivApply = Utils.castView(applyView, R.id.iv_clip_edit_apply, "field 'ivApply'", ImageView.class);
        applyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onClick(v);
            }
        });

        dialog.tvMin = Utils.findRequiredViewAsType(source, R.id.tv_min, "field 'tvMin'", TextView.class);
        dialog.tvMax = Utils.findRequiredViewAsType(source, R.id.tv_max, "field 'tvMax'", TextView.class);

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
        ClipVolumeBottomDialog dialog = this.target;
        if (dialog == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind call hit the exception above.
        this.target = null;

        dialog.seekBarVolume = null;
        dialog.tvVolume = null;
        dialog.ivApply = null;
        dialog.tvMin = null;
        dialog.tvMax = null;

        // Detaching the listeners stops taps from reaching the dialog after its fields are null.
        applyView.setOnClickListener(null);
        applyView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
