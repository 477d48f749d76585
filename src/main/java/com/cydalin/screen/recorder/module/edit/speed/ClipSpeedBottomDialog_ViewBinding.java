/*
 * Connects the speed dialog to its inflated layout. The constructor looks up four views by id into
 * the dialog's package-private fields and sends both buttons' clicks to the dialog's onClick, and
 * unbind undoes all of it. Each lookup is required, so a layout without one of the ids fails at
 * construction with a message naming the field or method.
 */
package com.cydalin.screen.recorder.module.edit.speed;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

public class ClipSpeedBottomDialog_ViewBinding implements Unbinder {
    /**
     * unbind clears this, and a null target marks the binding as already released.
     */
    private ClipSpeedBottomDialog target;

    /**
     * Kept so that unbind can remove the click listeners added here.
     */
    private View viewClipEditApply;
    private View viewClipEditOk;

    public ClipSpeedBottomDialog_ViewBinding(final ClipSpeedBottomDialog target, View source) {
        this.target = target;
        View view;
        target.seekBarSpeed = Utils.findRequiredViewAsType(source, R.id.seekBarSpeed, "field 'seekBarSpeed'", CalibrationSeekBar.class);
        target.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tvCurrentSpeed, "field 'tvCurrentSpeed'", TextView.class);
        target.tvMinSpeed = Utils.findRequiredViewAsType(source, R.id.tvMinSpeed, "field 'tvMinSpeed'", TextView.class);
        target.tvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tvMaxSpeed, "field 'tvMaxSpeed'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_clip_edit_apply, "method 'onClick'");
        viewClipEditApply = view;
        // The debouncing listener ignores further clicks until the main thread has moved past the
        // current one, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clip_edit_ok, "method 'onClick'");
        viewClipEditOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ClipSpeedBottomDialog target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means the dialog no longer holds its views after unbinding.
        target.seekBarSpeed = null;
        target.tvCurrentSpeed = null;
        target.tvMinSpeed = null;
        target.tvMaxSpeed = null;

        viewClipEditApply.setOnClickListener(null);
        viewClipEditApply = null;
        viewClipEditOk.setOnClickListener(null);
        viewClipEditOk = null;
    }
}
