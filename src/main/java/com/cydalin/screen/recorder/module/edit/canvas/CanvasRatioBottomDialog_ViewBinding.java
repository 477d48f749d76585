/*
 * Connects CanvasRatioBottomDialog to its layout. The constructor looks up rv_canvas_ratio into
 * the dialog's list field and sends clicks on both iv_clip_edit_apply and iv_clip_edit_ok to the
 * same onClick through debouncing listeners. unbind clears the list field and detaches both
 * listeners. It throws if the bindings were already cleared.
 */
package com.cydalin.screen.recorder.module.edit.canvas;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class CanvasRatioBottomDialog_ViewBinding implements Unbinder {
  public CanvasRatioBottomDialog target;

  /**
   * The two buttons are kept separately so unbind can detach each listener.
   */
  public View applyView;

  public View okView;

  public CanvasRatioBottomDialog_ViewBinding(final CanvasRatioBottomDialog target, View source) {
    this.target = target;

    View view;
    target.rvCanvasRatio = Utils.findRequiredViewAsType(source, R.id.rv_canvas_ratio, "field 'rvCanvasRatio'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_clip_edit_apply, "method 'onClick'");
    applyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The same local variable is reused for the second button; okView keeps its own reference.
    view = Utils.findRequiredView(source, R.id.iv_clip_edit_ok, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CanvasRatioBottomDialog target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvCanvasRatio = null;

    applyView.setOnClickListener(null);
    applyView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
