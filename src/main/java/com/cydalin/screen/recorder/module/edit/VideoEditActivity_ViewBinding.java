/*
 * Fills VideoEditActivity's layout fields and routes clicks on six views to its single
 * onClickEvent handler, which receives the clicked view to tell them apart. Three clickable views
 * (audio record, audio record close and storyboard timeline) are also stored in activity fields,
 * while back, export and second-close are held only by this binding. unbind clears every field and
 * listener and can succeed only once.
 */
package com.cydalin.screen.recorder.module.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.timeline.story.StoryBoardTimeLineView;
import com.cydalin.screen.recorder.view.TopToastTextView;

public class VideoEditActivity_ViewBinding implements Unbinder {
  public VideoEditActivity target;

  /**
   * The clickable views are held here, apart from the activity's fields, so unbind can remove
   * their listeners even after those fields are nulled.
   */
  public View audioRecordView;

  public View audioRecordCloseView;

  public View storyBoardTimelineView;

  public View backView;

  public View exportView;

  public View secondCloseView;

  /**
   * Every lookup is required, so a layout missing any id throws during construction rather than
   * leaving a null field for the activity to hit later.
   */
  public VideoEditActivity_ViewBinding(final VideoEditActivity target, View source) {
    this.target = target;

    target.clContent=Utils.findRequiredViewAsType(source,R.id.cl_content,"field 'clContent'", ConstraintLayout.class);
    target.rvFirstBottomNavigation = Utils.findRequiredViewAsType(source, R.id.rv_bottom_navigation, "field 'rvFirstBottomNavigation'", RecyclerView.class);
    target.rvSecondBottomNavigation = Utils.findRequiredViewAsType(source, R.id.rv_second_bottom_navigation, "field 'rvSecondBottomNavigation'", RecyclerView.class);
    target.rvThirdBottomNavigation = Utils.findRequiredViewAsType(source, R.id.rv_third_bottom_navigation, "field 'rvThirdBottomNavigation'", RecyclerView.class);
    target.llSecond = Utils.findRequiredViewAsType(source, R.id.ll_second, "field 'llSecond'", LinearLayout.class);
    target.llThird = Utils.findRequiredViewAsType(source, R.id.ll_third, "field 'llThird'", LinearLayout.class);
    target.rl_audio_record = Utils.findRequiredViewAsType(source, R.id.rl_audio_record, "field 'rl_audio_record'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_audio_record, "field 'btn_audio_record' and method 'onClickEvent'");
    target.btn_audio_record = Utils.castView(view, R.id.btn_audio_record, "field 'btn_audio_record'", AppCompatImageButton.class);
    audioRecordView = view;
    // Clicks go through Butterknife's debouncing listener, so a burst of rapid taps reaches
    // onClickEvent once instead of repeating the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio_record_close, "field 'btn_audio_record_close' and method 'onClickEvent'");
    target.btn_audio_record_close = Utils.castView(view, R.id.btn_audio_record_close, "field 'btn_audio_record_close'", AppCompatImageButton.class);
    audioRecordCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    target.topToastTextView = Utils.findRequiredViewAsType(source, R.id.tvTopToast, "field 'topToastTextView'", TopToastTextView.class);
    // The storyboard timeline is both an activity field and a click target, so it appears in both
    // lists that unbind clears.
    view = Utils.findRequiredView(source, R.id.story_board_timeline, "field 'storyBoardTimeline' and method 'onClickEvent'");
    target.storyBoardTimeline = Utils.castView(view, R.id.story_board_timeline, "field 'storyBoardTimeline'", StoryBoardTimeLineView.class);
    storyBoardTimelineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    target.mTimelineLayout = Utils.findRequiredViewAsType(source, R.id.fl_timeline_container, "field 'mTimelineLayout'", FrameLayout.class);
    // Back, export and second-close have no activity field; the binding only attaches their
    // listeners and keeps the views to detach them later.
    view = Utils.findRequiredView(source, R.id.iv_common_back, "method 'onClickEvent'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_export, "method 'onClickEvent'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_close, "method 'onClickEvent'");
    secondCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing an
    // activity that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.clContent=null;
    target.rvFirstBottomNavigation = null;
    target.rvSecondBottomNavigation = null;
    target.rvThirdBottomNavigation = null;
    target.llSecond = null;
    target.llThird = null;
    target.rl_audio_record = null;
    target.btn_audio_record = null;
    target.btn_audio_record_close = null;
    target.topToastTextView = null;
    target.storyBoardTimeline = null;
    target.mTimelineLayout = null;

    // Listeners are detached after the activity fields are nulled, using the views held here, so
    // onClickEvent cannot be reached after unbind.
    audioRecordView.setOnClickListener(null);
    audioRecordView = null;
    audioRecordCloseView.setOnClickListener(null);
    audioRecordCloseView = null;
    storyBoardTimelineView.setOnClickListener(null);
    storyBoardTimelineView = null;
    backView.setOnClickListener(null);
    backView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    secondCloseView.setOnClickListener(null);
    secondCloseView = null;
  }
}
