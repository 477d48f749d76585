/*
 * Connects CanvasBottomDialog to its layout. The constructor looks up the blur and color lists
 * into the dialog's fields and sends iv_clip_edit_ok clicks to the dialog's onClick through a
 * debouncing listener. unbind nulls those fields, detaches the listener, and throws if called a
 * second time.
 */
package com.cydalin.screen.recorder.module.edit.canvas;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class CanvasBottomDialog_ViewBinding implements Unbinder {
  public CanvasBottomDialog target;

  /**
   * Kept so unbind can remove the confirm button's listener.
   */
  public View confirmView;

  public CanvasBottomDialog_ViewBinding(final CanvasBottomDialog target, View source) {
    this.target = target;

    View view;
    target.rvCanvasBlur = Utils.findRequiredViewAsType(source, R.id.rv_canvas_blur, "field 'rvCanvasBlur'", RecyclerView.class);
    target.rvCanvasColor = Utils.findRequiredViewAsType(source, R.id.rv_canvas_color, "field 'rvCanvasColor'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_clip_edit_ok, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CanvasBottomDialog target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvCanvasBlur = null;
    target.rvCanvasColor = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
