/*
 * Binds AddResourceActivity's view fields to the views of an inflated layout and sends clicks on
 * three of them to the activity's onClickEvent. The constructor looks up each view by id, casts it
 * to the field's type and assigns it to the target. The three clickable views are also kept here
 * so that unbind can detach their listeners. unbind clears every field and listener it set, and it
 * throws if called a second time.
 */
package com.cydalin.screen.recorder.module.resource;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.TabChangeViewPager;

public class AddResourceActivity_ViewBinding implements Unbinder {
    public AddResourceActivity target;
    /**
     * Kept only so unbind can remove the click listener; the activity's own ivClose field is
     * nulled separately.
     */
    public View closeView;
    public View bottomLayoutView;
    public View importView;

    public AddResourceActivity_ViewBinding(final AddResourceActivity target, View source) {
        this.target = target;
        // Throws if source holds no view with this id; the description string names the field and
        // method in that error message.
        View view = Utils.findRequiredView(source, R.id.iv_resource_close, "field 'ivClose' and method 'onClickEvent'");
        target.ivClose = Utils.castView(view, R.id.iv_resource_close, "field 'ivClose'", AppCompatImageView.class);
        this.closeView = view;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier click is
        // still being handled, so rapid taps reach onClickEvent once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEvent(v);
            }
        });
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_resource_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_fragment_list, "field 'viewPager'", TabChangeViewPager.class);
        // The bottom layout shares onClickEvent with the close icon and import button, so the
        // handler must tell them apart by view id.
        View view2 = Utils.findRequiredView(source, R.id.cl_bottom_layout, "field 'cl_bottom_layout' and method 'onClickEvent'");
        target.cl_bottom_layout = Utils.castView(view2, R.id.cl_bottom_layout, "field 'cl_bottom_layout'", ConstraintLayout.class);
        this.bottomLayoutView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEvent(v);
            }
        });
        target.rv_bottom_select = Utils.findRequiredViewAsType(source, R.id.rv_bottom_select, "field 'rv_bottom_select'", RecyclerView.class);
        View view3 = Utils.findRequiredView(source, R.id.btn_import_go, "field 'btn_import_go' and method 'onClickEvent'");
        target.btn_import_go = Utils.castView(view3, R.id.btn_import_go, "field 'btn_import_go'", AppCompatButton.class);
        this.importView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEvent(v);
            }
        });
        target.fl_file_layout = Utils.findRequiredViewAsType(source, R.id.fl_file_layout, "field 'fl_file_layout'", FrameLayout.class);
        target.tvTipSelect = Utils.findRequiredViewAsType(source, R.id.tv_tip_select, "field 'tvTipSelect'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reads the target into a local before nulling the field, so the clears below still reach
        // the activity.
        AddResourceActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any later unbind call hit the check above and throw.
        this.target = null;
        target.ivClose = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.cl_bottom_layout = null;
        target.rv_bottom_select = null;
        target.btn_import_go = null;
        target.fl_file_layout = null;
        target.tvTipSelect = null;
        // Listeners are removed through the kept view references, because the activity's fields
        // were already nulled above.
        this.closeView.setOnClickListener(null);
        this.closeView = null;
        this.bottomLayoutView.setOnClickListener(null);
        this.bottomLayoutView = null;
        this.importView.setOnClickListener(null);
        this.importView = null;
    }
}
