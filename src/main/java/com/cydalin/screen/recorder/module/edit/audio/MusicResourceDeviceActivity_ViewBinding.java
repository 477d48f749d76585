/*
 * Connects MusicResourceDeviceActivity to its layout. The constructor looks up rv_list into
 * mRecyclerView and sends iv_common_back clicks to the activity's onClick through a debouncing
 * listener. unbind undoes both and may be called only once.
 */
package com.cydalin.screen.recorder.module.edit.audio;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class MusicResourceDeviceActivity_ViewBinding implements Unbinder {
  public MusicResourceDeviceActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  public View backView;

  public MusicResourceDeviceActivity_ViewBinding(final MusicResourceDeviceActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_common_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MusicResourceDeviceActivity target = this.target;
    if (target == null) {
      // A second unbind fails here because target was cleared by the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the view references so any later unbind hits the check above.
    this.target = null;

    target.mRecyclerView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
