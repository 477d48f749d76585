/*
 * A RecyclerView exposing the timeline's listener and query methods, of which only clip selection
 * has any effect. It forwards that listener to the adapter when the adapter itself implements
 * ClipSelectionProvider. Every other listener setter discards its argument, the frame and flag
 * setters do nothing, and the getters return 0.
 */
package com.cydalin.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.timeline.listener.ClipClickListener;
import app.editor.timeline.listener.ClipDragListener;
import app.editor.timeline.listener.ClipSelectListener;
import app.editor.timeline.listener.ClipSelectionProvider;
import app.editor.timeline.listener.ClipTrimListener;
import app.editor.timeline.listener.KeyFrameSelectedListener;
import app.editor.timeline.listener.MainTrackDraggingListener;
import app.editor.timeline.listener.OnMainTrackVerticalChangedListener;
import app.editor.timeline.listener.OnSelectedClipBelowCursorListener;
import app.editor.timeline.listener.OnSplitEnabledStateChangedListener;
import app.editor.timeline.listener.OnTrackListener;
import app.editor.timeline.listener.OnUserScrollTimeLineFrameChangeListener;
import app.editor.timeline.listener.UserGuideDismissListener;
import app.editor.timeline.listener.ZoomListener;

public class StoryboardTimelineView extends RecyclerView implements ClipSelectionProvider {
  public StoryboardTimelineView(@NonNull Context context) {
    super(context);
  }

  public StoryboardTimelineView(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public StoryboardTimelineView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The listener is not kept here, so the adapter must be attached before this call. With no
   * adapter, or an adapter of another type, the listener is dropped.
   */
  @Override
  public void setOnSelectClipListener(ClipSelectListener listener) {
    if (getAdapter() instanceof ClipSelectionProvider) {
      ((ClipSelectionProvider) getAdapter()).setOnSelectClipListener(listener);
    }
  }

  /**
   * Accepts and discards the listener; nothing is stored or called.
   */
  public void setOnKeyFrameSelectedChangeListener(KeyFrameSelectedListener listener) {

  }

  public void setOnTrackListener(OnTrackListener listener) {

  }

  public void setOnUserGuideDismissListener(UserGuideDismissListener listener) {

  }

  public void setOnUserScrollTimeLineFrameChangeListener(OnUserScrollTimeLineFrameChangeListener listener) {

  }

  public void setOnMainTrackDraggingListener(MainTrackDraggingListener listener) {

  }

  public void setOnMainTrackVerticalChangedListener(OnMainTrackVerticalChangedListener listener) {

  }

  public void setOnSplitEnabledStateChangedListener(OnSplitEnabledStateChangedListener listener) {

  }

  public void setOnSelectedClipBelowCursorListener(OnSelectedClipBelowCursorListener listener) {

  }

  /**
   * Fixed 0 whatever the adapter holds; none of the three getters reads any state.
   */
  public int getSourceFrameCount() {
    return 0;
  }

  public int getMainTrackHeight() {
    return 0;
  }

  public float getCurrentPosition() {
    return 0;
  }

  /**
   * Has no effect; the scroll position and content stay unchanged.
   */
  public void setCurrentFrame(float currentFrame) {

  }

  public void setOnZoomListener(ZoomListener listener) {

  }

  /**
   * The flag value is ignored.
   */
  public void setShowFlag(int flagNoPlay) {

  }

  public void setOnClipDragListener(ClipDragListener listener) {

  }

  public void setOnClipTrimListener(ClipTrimListener listener) {

  }

  public void setOnClipClickListener(ClipClickListener listener) {

  }
}
