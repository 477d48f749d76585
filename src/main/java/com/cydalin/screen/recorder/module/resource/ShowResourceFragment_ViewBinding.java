/*
 * Binds a ShowResourceFragment to its layout: the constructor finds the RecyclerView with id
 * rv_resource in the given root view and stores it in the fragment's rvShowResource field, and
 * unbind sets that field back to null.
 */
package com.cydalin.screen.recorder.module.resource;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class ShowResourceFragment_ViewBinding implements Unbinder {
  public ShowResourceFragment target;

  public ShowResourceFragment_ViewBinding(ShowResourceFragment target, View source) {
    this.target = target;

    target.rvShowResource = Utils.findRequiredViewAsType(source, R.id.rv_resource, "field 'rvShowResource'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShowResourceFragment target = this.target;
    // unbind works only once, because the first call clears target and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvShowResource = null;
  }
}
