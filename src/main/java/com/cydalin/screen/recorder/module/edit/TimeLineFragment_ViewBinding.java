/*
 * Fills TimeLineFragment's view fields from the inflated layout and routes clicks on the
 * add-resource button to clickAddResource through a debouncing listener; unbind clears all four
 * fields and that listener.
 */
package com.cydalin.screen.recorder.module.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.ui.TimeLineView;

public class TimeLineFragment_ViewBinding implements Unbinder {
  public TimeLineFragment target;

  public View addResourceView;

  /**
   * Every lookup is required, so a layout missing any of the four ids throws here instead of
   * leaving a null field.
   */
  public TimeLineFragment_ViewBinding(final TimeLineFragment target, View source) {
    this.target = target;

    target.timeLineView = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeLineView'", TimeLineView.class);
    target.tvVideoProgress = Utils.findRequiredViewAsType(source, R.id.tvVideoProgress, "field 'tvVideoProgress'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivAddResource, "field 'ivAddResource' and method 'clickAddResource'");
    target.ivAddResource = Utils.castView(view, R.id.ivAddResource, "field 'ivAddResource'", AppCompatImageView.class);
    // The raw view is kept so that unbind can detach its listener after the fragment's field is
    // cleared.
    addResourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAddResource();
      }
    });
    target.mIvDel = Utils.findRequiredViewAsType(source, R.id.iv_timeline_delete, "field 'mIvDel'", ImageView.class);
  }

  @Override
  public void unbind() {
    TimeLineFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLineView = null;
    target.tvVideoProgress = null;
    target.ivAddResource = null;
    target.mIvDel = null;

    addResourceView.setOnClickListener(null);
    addResourceView = null;
  }
}
