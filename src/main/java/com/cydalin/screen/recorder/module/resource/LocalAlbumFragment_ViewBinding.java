/*
 * Assigns LocalAlbumFragment's tab layout and pager fields from the inflated layout, throwing if
 * either id is missing or has the wrong view type. unbind nulls both and throws on a second call.
 */
package com.cydalin.screen.recorder.module.resource;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cydalin.screen.recorder.R;

public class LocalAlbumFragment_ViewBinding implements Unbinder {
    public LocalAlbumFragment target;

    public LocalAlbumFragment_ViewBinding(LocalAlbumFragment target, View source) {
        this.target = target;
        target.tabLocalLayout = Utils.findRequiredViewAsType(source, R.id.tab_local_layout, "field 'tabLocalLayout'", TabLayout.class);
        target.vpLocalList = Utils.findRequiredViewAsType(source, R.id.vp_local_list, "field 'vpLocalList'", ViewPager.class);
    }

    @Override
    public void unbind() {
        LocalAlbumFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind call fail.
        this.target = null;
        target.tabLocalLayout = null;
        target.vpLocalList = null;
    }
}
