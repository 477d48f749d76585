/*
 * Connects the fragment to its inflated layout. The constructor looks up each required view by id,
 * casts it to the field's type and stores it on the target. It also routes debounced ivAddResource
 * clicks to clickAddResource. unbind undoes this by nulling the target's view fields and removing
 * the click listener; a second call throws because target is already null.
 */
package com.cydalin.screen.recorder.module.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.ui.StoryboardTimelineView;

public class StoryboardFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null means the bindings have been released.
   */
  public StoryboardFragment target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been nulled.
   */
  public View ivAddResourceView;

  @UiThread
  public StoryboardFragment_ViewBinding(final StoryboardFragment target, View source) {
    this.target = target;

    View view;
    target.timeLineView = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeLineView'", StoryboardTimelineView.class);
    target.tvVideoProgress = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tvVideoProgress'", TextView.class);
    // Looked up untyped first, so the same view receives both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.ivAddResource, "field 'ivAddResource' and method 'clickAddResource'");
    target.ivAddResource = Utils.castView(view, R.id.ivAddResource, "field 'ivAddResource'", AppCompatImageView.class);
    ivAddResourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAddResource();
      }
    });
    target.mIvDel = Utils.findRequiredViewAsType(source, R.id.iv_timeline_delete, "field 'mIvDel'", ImageView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.sb_progress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sb_progress'", SeekBar.class);
  }

  @Override
  public void unbind() {
    StoryboardFragment target = this.target;
    // Calling unbind a second time throws here instead of failing on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLineView = null;
    target.tvVideoProgress = null;
    target.ivAddResource = null;
    target.mIvDel = null;
    target.tv_duration = null;
    target.sb_progress = null;

    ivAddResourceView.setOnClickListener(null);
    ivAddResourceView = null;
  }
}
