/*
 * Connects PlayFragment to its layout: it looks up each view by id, stores it in a fragment field,
 * and sends clicks from eight controls to the fragment's onClickEvent. The constructor does all
 * lookups once, using ButterKnife's Utils helpers and DebouncingOnClickListener. unbind undoes
 * this: it nulls the fragment's fields, detaches the click listeners and drops its own references.
 * unbind may be called only once; a second call throws.
 */
package com.cydalin.screen.recorder.module.edit;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.PlayerEditBoxView;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  public PlayFragment target;

  /**
   * The clickable views are also kept here, apart from the fragment's fields, so unbind can still
   * reach them to detach listeners after those fields are nulled.
   */
  public View viewRedo;

  public View viewCommonBack;

  public View viewPlay;

  public View viewWatermark;

  public View viewPlayFullscreen;

  public View viewScreenChange;

  public View viewUndo;

  public View viewExitFullscreen;

  /**
   * source is the root view to search. The findRequired and castView helpers fail with the given
   * description text when an id is missing or the view has the wrong type, so a layout change
   * shows up here at bind time.
   */
  public PlayFragment_ViewBinding(final PlayFragment target, View source) {
    this.target = target;

    // Reused for each clickable control in four steps: look the view up, cast it into the fragment
    // field, keep it in the matching view field, then attach a listener.
    View view;
    target.clPlayerContainer = Utils.findRequiredViewAsType(source, R.id.cl_player_container, "field 'clPlayerContainer'", ConstraintLayout.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.texturePlayer, "field 'playerView'", TextureView.class);
    view = Utils.findRequiredView(source, R.id.btn_video_play, "field 'ivPlay' and method 'onClickEvent'");
    target.ivPlay = Utils.castView(view, R.id.btn_video_play, "field 'ivPlay'", ImageView.class);
    viewPlay = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap reaches onClickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every control shares onClickEvent, so the fragment must tell them apart by the id of v.
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'ivUndo' and method 'onClickEvent'");
    target.ivUndo = Utils.castView(view, R.id.btn_undo, "field 'ivUndo'", ImageView.class);
    viewUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redo, "field 'ivRedo' and method 'onClickEvent'");
    target.ivRedo = Utils.castView(view, R.id.btn_redo, "field 'ivRedo'", ImageView.class);
    viewRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_screen, "field 'mScreenChangeImageView' and method 'onClickEvent'");
    target.mScreenChangeImageView = Utils.castView(view, R.id.btn_video_screen, "field 'mScreenChangeImageView'", ImageView.class);
    viewScreenChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPlayFullscreen, "field 'ivPlayFullscreen' and method 'onClickEvent'");
    target.ivPlayFullscreen = Utils.castView(view, R.id.ivPlayFullscreen, "field 'ivPlayFullscreen'", ImageView.class);
    viewPlayFullscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    // Views without click handling use findRequiredViewAsType, which does the lookup and the cast
    // in one call.
    target.clCenterNavigation = Utils.findRequiredViewAsType(source, R.id.cl_center_navigation, "field 'clCenterNavigation'", ConstraintLayout.class);
    target.groupFullscreen = Utils.findRequiredViewAsType(source, R.id.groupFullscreen, "field 'groupFullscreen'", Group.class);
    target.seekBarFullscreen = Utils.findRequiredViewAsType(source, R.id.seekBarFullscreen, "field 'seekBarFullscreen'", SeekBar.class);
    target.tvTimeFullscreen = Utils.findRequiredViewAsType(source, R.id.tvTimeFullscreen, "field 'tvTimeFullscreen'", TextView.class);
    target.mClipEditBox = Utils.findRequiredViewAsType(source, R.id.pebv_player_edit_box, "field 'mClipEditBox'", PlayerEditBoxView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.fl_player_background, "field 'mBackgroundView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_remove_watermark, "field 'ivWatermark' and method 'onClickEvent'");
    target.ivWatermark = Utils.castView(view, R.id.iv_remove_watermark, "field 'ivWatermark'", ImageView.class);
    viewWatermark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivExitFullscreen, "field 'mExitFullScreenImageView' and method 'onClickEvent'");
    target.mExitFullScreenImageView = Utils.castView(view, R.id.ivExitFullscreen, "field 'mExitFullScreenImageView'", ImageView.class);
    viewExitFullscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_common_back, "field 'ivCommonBack' and method 'onClickEvent'");
    // Stored without a cast, so this field takes the view as a plain View.
    target.ivCommonBack = view;
    viewCommonBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlayFragment target = this.target;
    // A second unbind fails here because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so this binding counts as unbound from this point on.
    this.target = null;

    // Nulling the fragment's fields keeps the destroyed view tree from being held through the
    // fragment.
    target.clPlayerContainer = null;
    target.playerView = null;
    target.ivPlay = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.mScreenChangeImageView = null;
    target.ivPlayFullscreen = null;
    target.clCenterNavigation = null;
    target.groupFullscreen = null;
    target.seekBarFullscreen = null;
    target.tvTimeFullscreen = null;
    target.mClipEditBox = null;
    target.mBackgroundView = null;
    target.ivWatermark = null;
    target.mExitFullScreenImageView = null;
    target.ivCommonBack = null;

    // The listeners capture the fragment as target, so detaching them breaks the link from the
    // views back to the fragment.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewUndo.setOnClickListener(null);
    viewUndo = null;
    viewRedo.setOnClickListener(null);
    viewRedo = null;
    viewScreenChange.setOnClickListener(null);
    viewScreenChange = null;
    viewPlayFullscreen.setOnClickListener(null);
    viewPlayFullscreen = null;
    viewWatermark.setOnClickListener(null);
    viewWatermark = null;
    viewExitFullscreen.setOnClickListener(null);
    viewExitFullscreen = null;
    viewCommonBack.setOnClickListener(null);
    viewCommonBack = null;
  }
}
