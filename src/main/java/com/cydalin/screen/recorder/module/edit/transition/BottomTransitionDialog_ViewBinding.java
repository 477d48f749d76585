/*
 * Binds the dialog's views from the inflated layout by id and routes clicks on the apply and ok
 * buttons to BottomTransitionDialog.onClick through debounced listeners. unbind reverses this
 * once, nulling the dialog's view fields and detaching both listeners.
 */
package com.cydalin.screen.recorder.module.edit.transition;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

public class BottomTransitionDialog_ViewBinding implements Unbinder {
    public BottomTransitionDialog target;
    public View viewClipEditApply;
    public View viewClipEditOk;

    public BottomTransitionDialog_ViewBinding(final BottomTransitionDialog dialog, View source) {
        this.target = dialog;

        // Each lookup throws with the quoted field name if the id is missing or the view has
        // another type.
        dialog.seekBarSpeed = Utils.findRequiredViewAsType(source, R.id.seekBarSpeed, "field 'seekBarSpeed'", CalibrationSeekBar.class);
        dialog.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tvCurrentSpeed, "field 'tvCurrentSpeed'", TextView.class);
        dialog.tvMinSpeed = Utils.findRequiredViewAsType(source, R.id.tvMinSpeed, "field 'tvMinSpeed'", TextView.class);
        dialog.tvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tvMaxSpeed, "field 'tvMaxSpeed'", TextView.class);
        dialog.tlTransitionCategory = Utils.findRequiredViewAsType(source, R.id.tl_transition_category, "field 'tlTransitionCategory'", TabLayout.class);
        dialog.rvTransition = Utils.findRequiredViewAsType(source, R.id.rv_transition_list, "field 'rvTransition'", RecyclerView.class);

        // The button views are kept so unbind can detach their listeners.
        viewClipEditApply = Utils.findRequiredView(source, R.id.iv_clip_edit_apply, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that follow too quickly after one being handled.
        viewClipEditApply.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onClick(view);
            }
        });
        viewClipEditOk = Utils.findRequiredView(source, R.id.iv_clip_edit_ok, "method 'onClick'");
        viewClipEditOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        BottomTransitionDialog target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The dialog's view fields become null; scrollToPosition, syncTabWithScroll and
        // refreshTabLayout check for that.
        target.seekBarSpeed = null;
        target.tvCurrentSpeed = null;
        target.tvMinSpeed = null;
        target.tvMaxSpeed = null;
        target.tlTransitionCategory = null;
        target.rvTransition = null;

        viewClipEditApply.setOnClickListener(null);
        viewClipEditApply = null;
        viewClipEditOk.setOnClickListener(null);
        viewClipEditOk = null;
    }
}
