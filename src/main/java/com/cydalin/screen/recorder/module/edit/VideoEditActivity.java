/*
 * Runs the video editing screen. It builds a new Project sized from MediaTimeline, gives its data
 * source to the TimelineEditor singleton, and hosts a player fragment, a track timeline fragment
 * and a storyboard view, swapping which view is shown depending on the chosen tool. Three stacked
 * menu lists drive editing: taps open bottom dialogs or switch the second list to another menu
 * type, and dialog results are written through TimelineEditor with an undo label. Clip, track and
 * scroll callbacks keep the presenter, the menu states and the player selection in step. Shared
 * state such as isCanvasDialogOpen, fileMissing and the AudioRecorder singleton is read by
 * playback queries, export, resume and pause.
 */
package com.cydalin.screen.recorder.module.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.audio.MusicResourceDeviceActivity;
import com.cydalin.screen.recorder.module.edit.canvas.CanvasBottomDialog;
import com.cydalin.screen.recorder.module.edit.canvas.CanvasRatioBottomDialog;
import com.cydalin.screen.recorder.module.edit.export.ExportShareActivity;
import com.cydalin.screen.recorder.module.edit.speed.ClipSpeedBottomDialog;
import com.cydalin.screen.recorder.module.edit.timeline.story.StoryBoardTimeLineView;
import com.cydalin.screen.recorder.module.edit.transition.BottomTransitionDialog;
import com.cydalin.screen.recorder.module.edit.trim.ClipTrimBottomDialog;
import com.cydalin.screen.recorder.module.edit.volume.ClipVolumeBottomDialog;
import com.cydalin.screen.recorder.service.FloatViewService;
import com.cydalin.screen.recorder.view.TopToastTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import app.log.Logger;
import app.toast.SystemToast;
import app.ui.ClickUtils;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import app.ui.MmkvPrefs;
import app.ui.PermissionUtils;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.core.AppDelegate;
import preview.gl.PreviewManager;
import d.h.g.a.dialog.ConfirmDialog;
import com.milelia.app.main.module.editor.PlayerController;
import editor.audio.AudioRecorder;
import media.crop.ratio.CropDialogFragment;
import app.edit.menu.EditMenuAdapter;
import app.event.CanvasMenuItem;
import app.event.TipEvent;
import app.editor.clip.ClipUtils;
import app.editor.sticker.StickerDialogFragment;
import app.text.panel.TextSettingsDialog;
import editor.storyboard.TimelineEditor;
import editor.playback2.ClipTrackListener;
import editor.playback2.PlaybackControl;
import d.h.g.a.g.c.toolbar.ClipToolbarPresenter;
import d.h.g.a.g.c.toolbar.EditOperations;
import d.h.g.a.g.c.toolbar.ToolbarView;
import app.media.volume.VolumeUtils;
import app.album.presenter.MediaTimeline;
import d.h.g.a.storage.StoragePaths;
import app.track.events.EditTrack;
import app.track.events.ExportTrack;
import app.util.OverlayPermission;
import app.util.ServiceUtils;
import app.dialog.BaseBottomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the ToolbarView of its presenter and is handed as PlaybackControl to the player fragment
 * and to TimelineEditor in initPlayerCallbacks; the ClipTrackListener overrides receive clip,
 * track and scroll changes.
 */
public class VideoEditActivity extends BaseMvpActivity<ClipToolbarPresenter> implements
    ToolbarView, PlaybackControl, ClipTrackListener {

  public static final String TAG = VideoEditActivity.class.getSimpleName();
  public StoryBoardTimeLineView storyBoardTimeline;
  public RecyclerView rvFirstBottomNavigation;
  public RecyclerView rvSecondBottomNavigation;
  public RecyclerView rvThirdBottomNavigation;

  public LinearLayout llSecond;
  public LinearLayout llThird;

  public AppCompatImageButton btn_audio_record;
  public AppCompatImageButton btn_audio_record_close;

  public RelativeLayout rl_audio_record;

  public ConstraintLayout clContent;

  /**
   * secondMenuAdapter is created lazily by showToolbarItems, and its menu type (0 after
   * closeSubMenu) is what most methods compare against before switching the second list; every use
   * is null-checked.
   */
  public EditMenuAdapter secondMenuAdapter;
  public EditMenuAdapter thirdMenuAdapter;
  public EditMenuAdapter firstMenuAdapter;
  /**
   * Both fragments are created in initData, and many methods dereference them without a null
   * check, so those methods can only run after initData.
   */
  public TimeLineFragment timeLineFragment;
  public Project project;
  public TopToastTextView topToastTextView;
  public FrameLayout mTimelineLayout;
  public PlayFragment playFragment;
  /**
   * textDialog and stickerDialog are created on first use and then reused, so their state, such as
   * the bound clip or sticker category, is reset on each open.
   */
  public TextSettingsDialog textDialog;
  public StickerDialogFragment stickerDialog;
  /**
   * Clip added to the editor when a recording starts; onProgress keeps moving the end of its trim
   * and content ranges while recording runs.
   */
  public MediaClip recordingClip;
  /**
   * Timeline position captured in onStarted; onProgress adds the recorded frame count to it to
   * move the timeline along with the recording.
   */
  public float recordStartOffset;
  /**
   * Set true right after the canvas or ratio dialog is shown and cleared by that dialog's dismiss
   * listener; isReady returns it and isPlaying returns false while it is set.
   */
  public boolean isCanvasDialogOpen;//是否打开编辑画布

  /**
   * Only ever set to true, by the media observer; once set, both exportProject and onResume show a
   * toast and leave the screen.
   */
  public boolean fileMissing;//文件是否被删除外部
  public ContentObserver mediaObserver;
  /**
   * Handles taps on the first menu list; each item's type picks one editing tool.
   */
  public final OnItemClickListener mainMenuListener = new OnItemClickListener() {
    @SuppressLint("SwitchIntDef") @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
      // Repeated taps on the same view id are filtered by ClickUtils before anything else happens.
      if (!ClickUtils.isValidClick(view.getId())) {
        return;
      }
      // Playback is paused for every tapped item, including types the switch below ignores.
      playFragment.pausePlayer();
      CanvasMenuItem item = (CanvasMenuItem) adapter.getItem(position);
      int type = item.getType();

      // For type 1001 the current clip's getMid() is passed to timeLineFragment.setVolume before
      // the trim dialog opens; when no clip is current this step is skipped.
      if (type == 1001 && timeLineFragment.getCurrentClip() != null) {
        timeLineFragment.setVolume(timeLineFragment.getCurrentClip().getMid());
      }

      // Branches that call showStoryBoard show the storyboard and clip edit box before opening a
      // dialog; the text, sticker and music branches show the track timeline and a sub-menu
      // instead; 1001, 1010 and 1011 leave the view as it is.
      switch (type) {
        case 1009:
          EditTrack.trackEditPage("main_background");
          showStoryBoard();
          // The timeline flag and seek to the current clip are applied before the canvas dialog
          // opens, so the dialog starts with the player on that clip.
          timeLineFragment.setShowFlag(1);
          timeLineFragment.seekToCurrentClip();
          showCanvasDialog();
          break;
        case 1008:
          EditTrack.trackEditPage("main_ratio");
          showStoryBoard();
          showRatioDialog();
          break;
        case 1004:
          EditTrack.trackEditPage("main_crop");
          showStoryBoard();
          showCropDialog();
          break;
        case 1002:
          EditTrack.trackEditPage("main_speed");
          showStoryBoard();
          showSpeedDialog();
          break;
        case 1005:
          EditTrack.trackEditPage("main_text");
          showTimeline();
          showVideoMenu(type, 2501);
          break;
        case 1006:
          EditTrack.trackEditPage("main_sticker");
          showTimeline();
          // Opens either the sticker dialog or the sticker sub-menu, depending on whether any
          // sticker-type clip exists.
          refreshEditorPanel();

          break;
        case 1007:
          EditTrack.trackEditPage("main_music");
          showTimeline();
          timeLineFragment.setShowFlag(13);
          showSubMenu(1007);
          break;
        case 1003:
          EditTrack.trackEditPage("main_volume");
          showStoryBoard();
          showVolumeDialog(1003);
          break;
        case 1001:
          EditTrack.trackEditPage("main_trim");
          showTrimDialog();
          break;
        case 1010:
          EditTrack.trackEditPage("main_copy");
          // Copy and delete act on the clip id returned by getPlaybackState, the same id the
          // dialogs use.
          presenter.duplicateClip(getPlaybackState());
          break;
        case 1011:
          EditTrack.trackEditPage("main_delete");
          presenter.removeClipAt(getPlaybackState(),
              ResourceUtils.getText(R.string.edit_operation_remove_clip));
          break;
        default:
          break;
      }

    }

  };

  /**
   * Swaps the track timeline out for the storyboard; INVISIBLE keeps the timeline container's
   * layout space, and the refresh pulls in edits made while the timeline was shown.
   */
  public void showStoryBoard() {
    storyBoardTimeline.setVisibility(View.VISIBLE);
    if (playFragment != null) {
      playFragment.setClipEditBoxVisible(true);
    }
    mTimelineLayout.setVisibility(View.INVISIBLE);
    storyBoardTimeline.refreshFromDataSource();
  }


  @Override
  public boolean isReady() {
    // Reports whether a canvas or ratio dialog is currently open, not whether the player is ready.
    return isCanvasDialogOpen;
  }

  /**
   * Reverse of showStoryBoard: hides the storyboard and clip edit box and shows the track timeline
   * container.
   */
  public void showTimeline() {
    storyBoardTimeline.setVisibility(View.INVISIBLE);
    if (playFragment != null) {
      playFragment.setClipEditBoxVisible(false);
    }
    mTimelineLayout.setVisibility(View.VISIBLE);
  }

  public final void showCanvasDialog(){
    BaseBottomDialog dialog = new CanvasBottomDialog();
    // The dismiss listener undoes the flag and edit box set below, so isPlaying turns true again
    // once the dialog closes.
    dialog.setOnDismissListener(dialog1 -> {
      isCanvasDialogOpen = false;
      playFragment.setClipEditBoxVisible(false);
    });
    dialog.showDialog(getSupportFragmentManager());
    isCanvasDialogOpen = true;
    playFragment.setClipEditBoxVisible(true);
  }

  public final void showRatioDialog(){
    CanvasRatioBottomDialog dialog = new CanvasRatioBottomDialog();
    // Unlike the canvas dialog, the ratio dialog is given the project; both share the same
    // isCanvasDialogOpen flag and dismiss handling.
    dialog.setProject(project);
    dialog.setOnDismissListener(dialog1 -> {
      isCanvasDialogOpen = false;
      playFragment.setClipEditBoxVisible(false);
    });
    dialog.showDialog(getSupportFragmentManager());
    isCanvasDialogOpen = true;
    playFragment.setClipEditBoxVisible(true);
  }

  public final void showCropDialog(){
    // Only MediaClips can be cropped; any other clip at the current id returns without opening a
    // dialog.
    Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(getPlaybackState());
    if (!(clip instanceof MediaClip)) {
      return;
    }
    // Trim bounds are scaled by 1000/30 into milliseconds, with one added to the end; for a trim
    // range of 30 to 89 this gives 1000 and 3000.
    float trimInMills = clip.getTrimRange().getStart() * 1000f / 30f;
    float trimOutMills = (clip.getTrimRange().getEnd() + 1) * 1000f / 30f;
    float positionMills = getCurrentPosition();

    // The start position is clamped into the clip: before the clip start it uses trimIn, past
    // position plus trim length it uses trimOut, otherwise it is the offset into the source media.
    if (positionMills < clip.getPosition()) {
      positionMills = trimInMills;
    } else if (positionMills > clip.getPosition() + clip.getTrimRange().length()) {
      positionMills = trimOutMills;
    } else {
      // Example: current position 100, clip position 40, trim start 10 gives (100 - 40 + 10) *
      // 1000 / 30 = 2333.33, truncated to 2333.
      positionMills = (int) ((positionMills - clip.getPosition() + clip.getTrimRange().getStart())
          * 1000f / 30f);
    }
    MediaClip mediaClip = (MediaClip) clip;
    boolean isPhoto = mediaClip.getIsImage();
    // The dialog gets a new RectF built from the clip's rect, and the mirror and flip adjustments
    // below apply to that new object.
    RectF cropInfo = mediaClip.getCropRect() == null ? null : new RectF(mediaClip.getCropRect());
    if(cropInfo != null) {
      if(mediaClip.getMirrorEnable()) {
        // Mirroring reflects the rect horizontally: x 0.1 with width 0.3 becomes 1 - 0.1 - 0.3 =
        // 0.6; flip does the same on y with the height.
        cropInfo.x = 1 - cropInfo.x - cropInfo.width;
      }
      if(mediaClip.getFlipUpEnable()) {
        cropInfo.y = 1 - cropInfo.y - cropInfo.height;
      }
    }

    CropDialogFragment dialog = CropDialogFragment.newInstance(clip.getPath(),
        trimInMills, trimOutMills, positionMills, cropInfo, isPhoto);
    // A null crop means nothing was chosen, and the clip is left alone.
    dialog.setCropCallback((crop, formatX, formatY) -> {
      if(crop == null){
        return;
      }

      // The clip is looked up again by the current id rather than reusing the one captured above,
      // and the callback returns if it is no longer a MediaClip.
      Clip clip2 = TimelineEditor.getInstance().getDataSource().getClipBy(getPlaybackState());
      if (!(clip2 instanceof MediaClip)) {
        return;
      }

      MediaClip mediaClip1 = (MediaClip) clip2;
      // The same reflection is applied again; since it is its own inverse, 0.6 with width 0.3 goes
      // back to 0.1, turning the dialog's coordinates into the clip's mirrored space.
      if(mediaClip1.getMirrorEnable()) {
        crop.x = 1 - crop.x - crop.width;
      }
      if(mediaClip1.getFlipUpEnable()) {
        crop.y = 1 - crop.y - crop.height;
      }
      crop.formatX = formatX;
      crop.formatY = formatY;

      ((MediaClip)clip2).setCropRect(crop);
      TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.edit_operation_crop_clip));
      TimelineEditor.getInstance().saveEdit();
    });
    dialog.show(getSupportFragmentManager(), "crop_fragment_tag");
  }

  public final void exportProject() {
    List<Clip> clipList = TimelineEditor.getInstance().getDataSource().getMainTrack().getClip();

    // The missing-file check runs before the empty check, so the screen is left even when clips
    // remain.
    if (fileMissing) {
      CustomToast.showMessage(this, R.string.file_not_exist);
      onBackPressed();
      return;
    }

    if (clipList.size() <= 0) {
      return;
    }

    // Blur and sync are updated in the editor before the export screen starts.
    TimelineEditor.getInstance().updateBlurAndSync();

    // Only the first main-track clip's path is passed, together with the project proportion and
    // the canvas size from the player fragment.
    Clip clip = clipList.get(0);
    if (clip != null) {
      String path = clip.getPath();
      ExportShareActivity.start(
          this,
          path,
          project.getProportion(),
          playFragment.canvasWidth,
          playFragment.canvasHeight
      );
    }
  }

  public final void showSpeedDialog(){
    ClipSpeedBottomDialog dialog = new ClipSpeedBottomDialog();
    dialog.setClipId(getPlaybackState());
    dialog.setListener(new ClipSpeedBottomDialog.SpeedChangeListener() {
      @Override
      public void onSpeedChanged(float speed) {
        // A live speed change applies to the presenter's current clip, and an undo label is pushed
        // only when applySpeed reports true.
        if (ClipUtils.applySpeed(presenter.getCurrentClip(), speed)) {
          TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.speed));
        }
      }
      @Override
      public void onSpeedApplied(float speed) {
        // When hasSpeedConflict returns true for the chosen speed, an apply-all undo label is
        // pushed and a TipEvent is posted, which observeEvents shows in topToastTextView.
        if (ClipUtils.hasSpeedConflict(speed)) {
          TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.apply_all));
          LiveEventBus.get(TipEvent.class).post(new TipEvent(R.drawable.ic_apply_to_all,
              getString(R.string.apply_all)));
        }
      }
    });
    dialog.showDialog(getSupportFragmentManager());
  }

  public final void showStickerDialog() {
    if (stickerDialog == null) {
      stickerDialog = new StickerDialogFragment();
    }

    Clip clip = TimelineEditor.getInstance().getClipById2(getPlaybackState());
    // A type 2 clip at the current id sets the dialog's category to that clip's path; anything
    // else clears it with null.
    if (clip != null && clip.getType() == 2) {
      stickerDialog.setCategory(clip.getPath());
    } else {
      stickerDialog.setCategory((String) null);
    }
    stickerDialog.show(getSupportFragmentManager());

    // The sticker sub-menu (1014) and timeline flag are switched in only when that sub-menu is not
    // already showing or the adapter does not exist yet.
    if (secondMenuAdapter == null || secondMenuAdapter.getMenuType() != 1014) {
      timeLineFragment.setShowFlag(73);
      showSubMenu(1014);
    }
  }

  public final void showTrimDialog(){
    ClipTrimBottomDialog dialog = new ClipTrimBottomDialog();
    dialog.setClipId(getPlaybackState());
    dialog.setConfirmListener((id, left, startTime, endTime) -> {
      // On confirm the clip is trimmed first, then the player is paused and seeked to the clip's
      // position truncated to int.
      TimelineEditor.getInstance().trimClip(getPlaybackState(), left, startTime, endTime);
      PlayerController.getInstance().pause();
      Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(getPlaybackState());
      if (clip != null) {
        PlayerController.getInstance().pauseAndSeek((int) clip.getPosition());
      }
    });
    // The dialog is added as a PlayerController listener before it is shown.
    PlayerController.getInstance().addListener(dialog);
    dialog.showDialog(getSupportFragmentManager());
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_video_edit;
  }

  @Override
  public ClipToolbarPresenter createPresenter() {
    return new ClipToolbarPresenter();
  }

  public final void resetErrorState() {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 3 is handled: the timeline's clips are applied with true and an add-clip
    // undo label is pushed.
    if (resultCode == 3) {
      MediaTimeline.getInstance().applyClips(true);
      TimelineEditor.getInstance().pushUndoLabel(
          ResourceUtils.getText(R.string.edit_operation_add_clip));
    }
  }

  @Override
  public float getCurrentPosition() {
    return timeLineFragment.getCurrentPosition();
  }

  /**
   * Returns false and starts nothing when ClickUtils reports a fast click; otherwise launches this
   * screen and returns true.
   */
  public static boolean startEditor(Activity activity) {

    if (ClickUtils.isFastClick()) {
      return false;
    }

    Intent intent = new Intent(activity,VideoEditActivity.class);
    activity.startActivity(intent);
    return true;
  }

  public void onClickEvent(View view) {
    // Fast clicks are dropped before the view id is checked; ids not listed fall through with no
    // action.
    if (ClickUtils.isFastClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.iv_common_back:
        EditTrack.trackEditPage("project_back");
        // finish runs only from the confirm dialog's click; in confirmExit's other branch the
        // listener is never called.
        confirmExit(this, new View.OnClickListener() {
          @Override public void onClick(View v) {

              finish();
              SensorsDataAutoTrackHelper.trackViewOnClick(v);

          }
        });
        break;
      case R.id.btn_export:
        ExportTrack.trackExport();
        exportProject();
        break;
      case R.id.btn_audio_record:
        toggleAudioRecord();
        break;
      case R.id.btn_audio_record_close:
        // Cancels the recorder; the callback set in showAudioRecordPanel hides the panel in
        // onCancelled.
        AudioRecorder.getInstance().cancel();
        break;
      case R.id.btn_second_close:
        closeSubMenu();
        break;
    }
  }

  public final void toggleAudioRecord() {
    AudioRecorder audioRecorder = AudioRecorder.getInstance();
    // The state before the toggle decides both the action and the panel flags: starting a
    // recording makes the panel focusable and clickable, stopping one makes it neither.
    boolean isRecording = audioRecorder.isRecording();
    if (isRecording) {
      audioRecorder.stop();
      btn_audio_record_close.setVisibility(View.VISIBLE);
    } else {
      btn_audio_record_close.setVisibility(View.GONE);
      audioRecorder.start(StoragePaths.getRecordAudioDir());
    }

    rl_audio_record.setFocusable(!isRecording);
    rl_audio_record.setClickable(!isRecording);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Posts 0 across processes on the same channel where initData posts 1 and confirmExit may post
    // 2.
    LiveEventBus.get("edit_status_changed").postAcrossProcess(0);
    // The player, editor and preview singletons are reset and any recording is cancelled, so state
    // from this screen does not carry into the next one.
    PlayerController.getInstance().reset();
    TimelineEditor.getInstance().reset();
    PreviewManager.getInstance().clearListeners();
    AudioRecorder.getInstance().cancel();
    // An exception from unregistering the observer is printed and ignored so the rest of teardown
    // is not affected.
    try {
      if (null != mediaObserver) {
        getContentResolver().unregisterContentObserver(mediaObserver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void initView() {
    hideSystemUi();
    // The first list starts empty; showMainToolbar later fills it with menu type 0.
    firstMenuAdapter =
        new EditMenuAdapter(0,new ArrayList<>());

    rvFirstBottomNavigation.setAdapter(firstMenuAdapter);

    firstMenuAdapter.setOnItemClickListener(mainMenuListener);
  }

  @Override
  public void initData() {
    LiveEventBus.get("edit_status_changed").postAcrossProcess(1);
    // Stores the effect preset path under the blur_effect_path preference key before the editor is
    // set up.
    MmkvPrefs.putString("blur_effect_path", StoragePaths.getEffectPresetPath());

    timeLineFragment = TimeLineFragment.newInstance();
    playFragment = new PlayFragment();

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_player_container,playFragment);
    transaction.replace(R.id.fl_timeline_container, timeLineFragment, "timelineFragmentTag");
    // commit is asynchronous, so the code below works with the fragment objects before their views
    // are attached.
    transaction.commit();

    Size size = MediaTimeline.getInstance().getSize();
    // The project canvas takes the size reported by MediaTimeline.
    project = createProject(size.mWidth, size.mHeight);

    // The editor is given the data source before callbacks, applyClips and the main menu run,
    // since each of those goes through TimelineEditor.
    TimelineEditor.getInstance().init(project.getDataSource(),
        project.getOriginalWidth(),
        project.getOriginalHeight());

    initPlayerCallbacks();
    observeEvents();
    MediaTimeline.getInstance().applyClips(false);
    presenter.showMainMenu();
  }

  public final Project createProject(int width, int height) {
    String dateFormat = "yyyy-MM-dd";
    // The name is the current day formatted yyyy-MM-dd; Locale.US keeps the digits ASCII whatever
    // the device locale.
    String name = new SimpleDateFormat(dateFormat, Locale.US)
        .format(new Date(System.currentTimeMillis()));

    Project project = new Project();
    project.setName(name);
    project.setCreateTime(System.currentTimeMillis());
    project.setOriginalWidth(width);
    project.setOriginalHeight(height);
    // Proportion and quality option are written directly to the fields, while the canvas of the
    // new data source gets the same width and height as the project.
    project.mProportion = 0;
    project.mVideoQualityOption = 2;

    NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
    dataSource.getCanvas().setSize(new Size(width, height));
    project.setDataSource(dataSource);
    return project;
  }

  public final void observeEvents() {
    // Both observers are bound to this activity's lifecycle; a TipEvent updates the top toast and
    // any value on close_edit_activity finishes the screen.
    LiveEventBus
        .get(TipEvent.class)
        .observe(this, tipEvent ->
          topToastTextView.setIconAndText(tipEvent.getDrawableStart(), tipEvent.getMessage()));

    LiveEventBus
        .get("close_edit_activity", Boolean.class)
        .observe(this, new Observer<Boolean>() {
          @Override public void onChanged(Boolean isMainClosed) {

              finish();

          }
        });
  }

  public final void initPlayerCallbacks() {
    // Registers this activity as playback control with both the player fragment and TimelineEditor
    // before the edit operations and media observer are set.
    playFragment.setPlaybackControl(this);
    TimelineEditor.getInstance().setPlaybackController(this);

    playFragment.setEditOperations(new EditOperations() {

      @Override public void hideToolbar() {

      }

      @Override
      public void setPlaybackState(boolean isFullscreen, boolean isLandscape) {
        // Orientation is set first, then the current constraints are cloned, changed and applied
        // in one step.
        ScreenUtil.setLandscape(VideoEditActivity.this, isLandscape);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clContent);

        // Fullscreen raises the player above other views, centres it, gives it full height with no
        // aspect ratio and hides the export button.
        if (isFullscreen) {
          constraintSet.setElevation(R.id.fl_player_container,100.0f);
          constraintSet.setVerticalBias(R.id.fl_player_container,0.5f);
          constraintSet.constrainPercentHeight(R.id.fl_player_container,1.0f);
          constraintSet.setDimensionRatio(R.id.fl_player_container,null);
          constraintSet.setVisibility(R.id.btn_export,View.GONE);

          // Any open text or sticker dialog is closed when entering fullscreen.
          dismissOpenDialogs();
        } else {
          constraintSet.setElevation(R.id.fl_player_container,0.0f);
          constraintSet.setVerticalBias(R.id.fl_player_container,0.0f);
          // Leaving fullscreen puts the player back at the top with 64 percent of the height and
          // shows the export button again.
          constraintSet.constrainPercentHeight(R.id.fl_player_container,0.64f);
          constraintSet.setVisibility(R.id.btn_export,View.VISIBLE);
        }

        constraintSet.applyTo(clContent);
      }

      @Override public void refreshClipState() {

      }
    });

    // The media observer is registered last, after the player callbacks are in place.
    registerMediaObserver();
  }

  @Override public void pausePlayback() {
    // Pauses the player, rebuilds the storyboard timeline and pauses the track timeline, in that
    // order.
    playFragment.pausePlayer();
    storyBoardTimeline.initTimeline();
    timeLineFragment.pausePlayback();
  }

  public final void registerMediaObserver() {
    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // Handler() with no arguments binds to the looper of the thread that calls this method, and
    // onChange runs on that thread.
    mediaObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // On any change the main-track clip paths are checked; null paths are skipped, and the
        // scan stops at the first file that no longer exists.
        List<Clip> clipList = TimelineEditor.getInstance().getDataSource().getMainTrack()
            .getClip();
        for (Clip clip : clipList) {
          String path = clip.getPath();
          if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
              fileMissing = true;
              break;
            }
          }
        }
      }
    };
    // notifyForDescendants is false, so only changes reported for this exact URI trigger the
    // observer.
    getContentResolver().registerContentObserver(uri, false, mediaObserver);
  }

  public final void showVolumeDialog(int menuType){
    ClipVolumeBottomDialog dialog = new ClipVolumeBottomDialog();
    dialog.setClipId(getPlaybackState());
    dialog.setVolumeListener(new ClipVolumeBottomDialog.VolumeListener() {
      @Override
      public void onVolumeChanged(int volume) {
        // A live volume change applies to the presenter's current clip; an undo label is pushed
        // only when setVolumePercent returns true.
        boolean apply = VolumeUtils.setVolumePercent(presenter.getCurrentClip(), volume);
        if (apply) {
          TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.volume));
        }
      }
      @Override
      public void onVolumeConfirmed(int volume) {
        // Confirming applies the volume to all clips, and on success pushes an apply-all undo
        // label and posts a tip like the speed dialog.
        boolean apply = VolumeUtils.applyVolumeToAllClips(volume);
        if (apply) {
          TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.apply_all));
          LiveEventBus.get(TipEvent.class).post(new TipEvent(R.drawable.ic_apply_to_all,
              getString(R.string.apply_all)));
        }
      }
    });
    dialog.showDialog(getSupportFragmentManager());
  }

  @Override
  public boolean isPlaying() {
    // True only while the storyboard exists, is visible and no canvas or ratio dialog is open.
    return storyBoardTimeline != null &&
        storyBoardTimeline.getVisibility() == View.VISIBLE && !isCanvasDialogOpen;
  }

  @Override
  public void setPlaybackSpeed(float speed) {
    // The timeline gets the float value while the storyboard gets it truncated to int, so 2.7
    // becomes 2.
    timeLineFragment.setPlaybackSpeed(speed);
    storyBoardTimeline.setSeekProgress((int) speed);
  }

  @Override
  public void seekTo(float position) {
    playFragment.seekToPosition(position);
  }

  @Override
  public void setVolume(int volume) {
    timeLineFragment.setVolume(volume);
  }

  @Override
  public int getPlaybackState() {
    // The returned value is used throughout as a clip id, for getClipBy, the dialogs' setClipId
    // and the presenter's copy and delete calls.
    return timeLineFragment.getPlaybackState();
  }

  @Override
  public Clip getCurrentClip() {
    return timeLineFragment.getCurrentClip();
  }

  @Override
  public void onClipSelected(Clip clip) {
  }

  @Override
  public void onClipChanged(Clip clip, boolean reset) {
    // Clips with level 9999 are ignored completely: presenter, menus and player are left
    // untouched.
    if (clip != null && clip.getLevel() == 9999) {
      return;
    }
    presenter.setCurrentClip(clip);

    // On a reset with a clip, the sub-menu is picked by clip type and skipped when it is already
    // showing; for a type 5 clip while the sub-menu is 1013, an open text dialog is re-bound, 1012
    // is shown, the flag becomes 41 and the track timeline appears.
    if (reset && clip != null) {
      int subMenuType = -1;
      if (secondMenuAdapter != null) {
        subMenuType = secondMenuAdapter.getMenuType();
      }
      if (clip.type == 4 && subMenuType != 1013) {
        showSubMenu(1013);
        timeLineFragment.setShowFlag(13);
      } else if (clip.type == 5 && subMenuType != 1012) {
        if (textDialog != null && textDialog.isShowing()) {
          textDialog.setClip(clip);
        }
        showSubMenu(1012);
        timeLineFragment.setShowFlag(41);
        showTimeline();
      } else if (clip.type == 2 && subMenuType != 1014) {
        if (stickerDialog != null && stickerDialog.isVisibleOrShowing()) {
          stickerDialog.setCategory(clip.getPath());
          stickerDialog.refreshCurrentPage();
        }
        showSubMenu(1014);
        timeLineFragment.setShowFlag(73);
        showTimeline();
      }
    } else {
      // Without a reset, a sub-menu of type 1013 falls back to 1007; other sub-menus stay as they
      // are.
      if (secondMenuAdapter != null && secondMenuAdapter.getMenuType() == 1013) {
        showSubMenu(1007);
      }
    }

    // Menu states are refreshed after presenter.setCurrentClip, so presenter.isSelected reflects
    // the same update.
    if (firstMenuAdapter != null) {
      firstMenuAdapter.updateMenuStates(clip, reset, presenter.isSelected());
    }

    if (secondMenuAdapter != null) {
      secondMenuAdapter.updateMenuStates(clip, reset, presenter.isSelected());
    }

    // The player is told about the clip last, after menus and presenter are updated.
    playFragment.onClipSelected(clip);
  }

  @Override
  public void onTrackSelected(int track) {
    // Track 1 also switches the second list to menu 1007; tracks 2 and 3 only change the timeline
    // flag, and other values do nothing.
    switch (track) {
      case 1:
        timeLineFragment.setShowFlag(13);
        showSubMenu(1007);
        break;
      case 2:
        timeLineFragment.setShowFlag(41);
        break;
      case 3:
        timeLineFragment.setShowFlag(73);
        break;
    }
  }

  @Override
  public void onTrackStateChanged(int track, boolean isSelected) {
    Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(track);
    if (clip != null && !clip.isSupportEditBox()) {
    }
  }

  @Override
  public void onTrackChanged(int track, boolean selected) {
    // The selection flag goes to the presenter, and the clip looked up by the track value updates
    // the volume items of the second and third lists.
    presenter.setSelected(selected);
    Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(track);
    if (thirdMenuAdapter != null) {
      thirdMenuAdapter.updateVolumeMenuState(selected, clip);
    }

    if (secondMenuAdapter != null) {
      secondMenuAdapter.updateVolumeMenuState(selected, clip);
    }
  }

  @Override
  public void onScrollChanged(boolean isFinished, int pts, int scrollY) {
    if (isFinished) {
      EditTrack.trackEditPage("main_transitions");
    }

    // The presenter sees every scroll update; tracking, the transition dialog and clearing the
    // player selection happen only when the scroll has finished.
    presenter.onTrimChanged(pts, scrollY);
    if (isFinished) {
      showTransitionDialog(pts, scrollY);
      if (playFragment != null) {
        playFragment.onClipSelected(null);
      }
    }
  }

  public final void showTransitionDialog(int index1, int index2) {
    BottomTransitionDialog transitionDialog = new BottomTransitionDialog();
    // The two values are passed to the transition dialog as the pair of clip indices it works on.
    transitionDialog.setClipIndices(index1,index2);
    transitionDialog.showDialog(getSupportFragmentManager());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty result array shows the read/write tip; any denied entry shows the
    // required-permission tip, and both return early.
    if (grantResults.length < 1) {
      SystemToast.showLong(this, R.string.read_write_permission_tips);
      return;
    }

    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        SystemToast.showLong(this, R.string.require_permission_tips);
        return;
      }
    }
    // Request code 1 is the one the sub-menu's record item uses, so the record panel opens only
    // after the microphone grant.
    if (requestCode == 1) {
      showAudioRecordPanel();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back closes an open text or sticker dialog first and stops there; otherwise it asks to
      // confirm exit, and back is always consumed.
      if (dismissOpenDialogs()) {
        return true;
      }
      confirmExit(this, new View.OnClickListener() {
        @Override public void onClick(View view) {

            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        }
      });
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A file removed while the screen was paused leads to the toast and leaving the screen as soon
    // as it resumes.
    if (fileMissing) {
      CustomToast.showMessage(this, R.string.file_not_exist);
      onBackPressed();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    //录音过程中暂停时停止录音
    if (AudioRecorder.getInstance().isRecording()) {
      toggleAudioRecord();
    }
  }

  public void hideSystemUi() {
    // Sets fullscreen and clears the light navigation bar style on the window.
    ScreenUtil.setFullScreen(this, true);
    ScreenUtil.clearNavigationBarLight(getWindow());
  }

  /**
   * 关闭相应对话框
   */
  public final boolean dismissOpenDialogs() {
    // The text dialog is checked before the sticker dialog, and at most one dialog is dismissed
    // per call; the return value tells callers such as onKeyDown whether anything was closed.
    if (textDialog != null && textDialog.isShowing()) {
      textDialog.dismiss();
      return true;
    } else if (stickerDialog != null && stickerDialog.isVisibleOrShowing()) {
      stickerDialog.dismiss();
      return true;
    }

    return false;
  }

  public final void hideAudioRecordPanel() {
    // Hides the record panel only if it is showing; the recorder itself is not stopped here.
    if (rl_audio_record.getVisibility() == View.VISIBLE) {
      rl_audio_record.setVisibility(View.GONE);
    }
  }

  public final void hideSubNavigation() {
    // Refreshes rather than hides: a visible third list with an adapter is redrawn and the method
    // returns, otherwise a visible second list is redrawn.
    if (rvThirdBottomNavigation.getVisibility() == View.VISIBLE) {
      if (thirdMenuAdapter != null) {
        thirdMenuAdapter.notifyDataSetChanged();
        return;
      }
    }
    if (rvSecondBottomNavigation.getVisibility() == View.VISIBLE) {
      if (secondMenuAdapter != null) {
        secondMenuAdapter.notifyDataSetChanged();
      }
    }
  }

  public final void showSubMenu(int menuType) {
    // Order matters: the record panel is hidden and the player paused before the presenter builds
    // the new menu and the third list is reset.
    hideAudioRecordPanel();
    playFragment.pausePlayer();
    if (secondMenuAdapter != null) {
      // When secondMenuAdapter does not exist yet, the type is not stored here; showToolbarItems
      // creates the adapter with the menu type it is given.
      secondMenuAdapter.setMenuType(menuType);
    }
    presenter.showClipMenu(menuType);
    resetTertiaryMenu();

    llSecond.setVisibility(View.VISIBLE);
  }

  /**
   * 关闭子菜单（二级）
   */
  public final void closeSubMenu() {
    // Does nothing when no sub-menu is open; for menu type 1013 it only calls setVolume(-1) and
    // returns, leaving the sub-menu showing.
    if (secondMenuAdapter == null || secondMenuAdapter.getMenuType() == 0) {
      return;
    }

    if (secondMenuAdapter.getMenuType() == 1013) {
      setVolume(-1);
      return;
    }
    // The type is reset to 0 before hiding, so later checks see no open sub-menu; then both lists
    // hide, the timeline flag changes, dialogs close and the storyboard returns.
    secondMenuAdapter.setMenuType(0);

    llSecond.setVisibility(View.GONE);

    if (llThird.getVisibility() == View.VISIBLE) {
      llThird.setVisibility(View.GONE);
    }
    timeLineFragment.setShowFlag(2715);

    dismissOpenDialogs();

    showStoryBoard();
  }

  public final void resetTertiaryMenu() {

    if (thirdMenuAdapter != null) {
      // When the third list held menu 2201 or 22010 and the clip at the current id has type 5 or
      // 12, the timeline's setVolume(-1) is called before the third list is cleared.
      if (thirdMenuAdapter.getMenuType() == 2201 ||
          thirdMenuAdapter.getMenuType() == 22010) {
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(timeLineFragment.getPlaybackState());
        if (clip != null && (clip.getType() == 5 || clip.getType() == 12)) {
          timeLineFragment.setVolume(-1);
        }
      }
      // Both the menu type and selected type go back to 0, and the third list is hidden if shown.
      thirdMenuAdapter.setMenuType(0);
      thirdMenuAdapter.setSelectedType(0);
    }

    if (llThird.getVisibility() == View.VISIBLE) {
      llThird.setVisibility(View.GONE);
    }

    if (llSecond.getVisibility() == View.VISIBLE) {

    }
  }

  public final void showVideoMenu(int firstType,int secondType) {
    // Returns early when there is no data source or it holds no clips.
    NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
    if (dataSource == null) {
      return;
    }
    List<Clip> clips = dataSource.getClips();
    if (clips == null || clips.isEmpty()) {
      return;
    }

    boolean hasClip = false;
    // With no type 5 clip anywhere, the text dialog is opened with 2501 as its second type in
    // place of the sub-menu.
    for (Clip clip : clips) {
      if (clip.getType() == 5) {
        hasClip = true;
        break;
      }
    }
    if (!hasClip) {
      showTextDialog(firstType,2501);
      return;
    }

    // When the text sub-menu 1012 is already showing nothing changes; otherwise it is shown and
    // the timeline flag set to 41.
    if (secondMenuAdapter != null && secondMenuAdapter.getMenuType() == 1012) {
      return;
    }
    showSubMenu(1012);
    timeLineFragment.setShowFlag(41);
  }

  public final void refreshEditorPanel() {
    // Follows the same steps as showVideoMenu, with type 2 clips, showStickerDialog, sub-menu 1014
    // and flag 73.
    NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
    if (dataSource == null) {
      return;
    }
    List<Clip> clips = dataSource.getClips();
    if (clips == null || clips.isEmpty()) {
      return;
    }

    boolean hasSticker = false;
    for (Clip clip : clips) {
      if (clip.getType() == 2) {
        hasSticker = true;
        break;
      }
    }
    if (!hasSticker) {
      showStickerDialog();
      return;
    }

    if (secondMenuAdapter != null && secondMenuAdapter.getMenuType() == 1014) {
      return;
    }
    timeLineFragment.setShowFlag(73);
    showSubMenu(1014);
  }

  @Override
  public void showMainToolbar(List<CanvasMenuItem> menuItems) {
    // Fills the first list, created empty in initView, with menu type 0.
    firstMenuAdapter.setMenuTypeAndItems(0, menuItems);
  }

  @Override
  public void showToolbarItems(int menuType, List<CanvasMenuItem> menuItems) {
    // The second list's adapter is created on the first call and wired to subMenuListener; later
    // calls swap its type and items and scroll back to the top.
    if (secondMenuAdapter == null) {
      secondMenuAdapter = new EditMenuAdapter(menuType, menuItems);
      secondMenuAdapter.setOnItemClickListener(subMenuListener);
      rvSecondBottomNavigation.setAdapter(secondMenuAdapter);

      rvSecondBottomNavigation.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }
      });
    } else {
      secondMenuAdapter.setMenuTypeAndItems(menuType, menuItems);

      rvSecondBottomNavigation.scrollToPosition(0);
    }

    // The layout animation runs on every call, whether the adapter was just created or reused.
    rvSecondBottomNavigation.scheduleLayoutAnimation();

    if(CollectionUtils.isEmpty(menuItems)) {
    }
  }

  /**
   * Handles taps on the second list; the same item types serve several sub-menus, and the current
   * menu type only picks the tracking label.
   */
  public final OnItemClickListener subMenuListener = new OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
      if (!ClickUtils.isValidClick(view.getId())) {
        return;
      }
      CanvasMenuItem item = (CanvasMenuItem) adapter.getItem(position);
      int type = item.getType();
      // The menu type is read before the player is paused and the sub-navigation refreshed.
      int menuType = secondMenuAdapter.getMenuType();
      secondMenuAdapter.getSelectedType();
      playFragment.pausePlayer();
      resetErrorState();
      hideSubNavigation();

      // The clip id is captured before the switch; split uses it together with the current
      // playback position.
      int playbackState = timeLineFragment.getPlaybackState();
      switch (type) {
        case 2501:
          EditTrack.trackTextData("text_add");
          showTextDialog(type,2501);
          break;
        case 2502:
          EditTrack.trackTextData("text_edit");
          showTextDialog(type,2502);
          break;
        case 2601:
        case 2602:
          EditTrack.trackStickerData("sticker_add");
          showStickerDialog();
          break;
        case 2002:
          if (menuType == 1012) {
            EditTrack.trackTextData("text_copy");
          } else if (menuType == 1014) {
            EditTrack.trackStickerData("sticker_copy");
          }
          presenter.duplicateClip(getPlaybackState());
          break;
        case 2003:
          if (menuType == 1012) {
            EditTrack.trackTextData("text_delete");
          } else if (menuType == 1014) {
            EditTrack.trackStickerData("sticker_delete");
          }
          presenter.removeClipAt(getPlaybackState(),
              ResourceUtils.getText(R.string.edit_operation_remove_clip));
          break;
        case 2001:
          if (menuType == 1012) {
            EditTrack.trackTextData("text_split");
          } else if (menuType == 1014) {
            EditTrack.trackStickerData("sticker_split");
          }
          presenter.splitClipAt(playbackState, getCurrentPosition());
          break;
        case 2701:
          EditTrack.trackMusicData("music");
          MusicResourceDeviceActivity.start(VideoEditActivity.this);
          break;
        case 2702:
          EditTrack.trackMusicData("record");
          // When RECORD_AUDIO is already granted the panel opens at once; otherwise the request
          // uses code 1, which onRequestPermissionsResult checks.
          String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
          if (PermissionUtils.getDeniedPermissions(VideoEditActivity.this,
              permissions).length < 1) {
            showAudioRecordPanel();
          } else {
            ActivityCompat.requestPermissions(VideoEditActivity.this,
                permissions, 1);
          }
          break;
        case 2703:
            showVolumeDialog(2703);
            break;
        default:
          break;
      }
    }
  };

  /**
   * 显示底部录音面板
   */
  public final void showAudioRecordPanel() {
    // The recorder callback is replaced each time the panel is shown, so only the latest callback
    // receives recording events.
    rl_audio_record.setVisibility(View.VISIBLE);
    btn_audio_record_close.setVisibility(View.VISIBLE);

    AudioRecorder.getInstance().setCallback(new AudioRecorder.RecordingCallback() {
      @Override
      public void onStarted(Long clipId, String path) {
        btn_audio_record.setSelected(true);

        TimelineEditor editor = TimelineEditor.getInstance();
        // The initial length is the frame rate times 0.001, rounded, minus one; onProgress later
        // overwrites the end of both ranges as the recording grows.
        long frameCount = Math.round(AppDelegate.getInstance().getFrameRate() * 1 * 0.001f) - 1;
        // The new clip is created as type 4 and marked with an uncertain length before it is added
        // to the editor.
        recordingClip = (MediaClip) editor.getClipFactory().createClip(path, 4);
        recordingClip.setClipLenUncertain(true);
        recordingClip.setTrimRange(new TimeRange(0, frameCount));
        recordingClip.setContentRange(new TimeRange(0, frameCount));
        recordingClip.setDes(FileUtils2.getFileName(path));
        editor.addClip(recordingClip);
        // The position is captured after the clip is added; onProgress adds recorded frames to it.
        recordStartOffset = getCurrentPosition();
        Logger.info(TAG, "path:" + path);
      }

      @Override
      public void onStopped() {
        btn_audio_record.setSelected(false);

        // On stop an undo label is pushed and the edit saved, then the timeline is moved to the
        // current position minus 6.
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getText(R.string.music));

        TimelineEditor.getInstance().saveEdit();

        timeLineFragment.setPlaybackSpeed(getCurrentPosition() - 6);
      }

      @Override
      public void onProgress(long duration) {
        Logger.info(TAG, "onRecordTime：" + duration);
        // Each progress tick converts the duration to frames through MediaTimeline, sets that as
        // the end of both ranges, rebuilds the timeline and moves it to recordStartOffset plus
        // those frames.
        int startFrame = MediaTimeline.getInstance().toFrames(duration);
        recordingClip.getTrimRange().mEnd = startFrame;
        recordingClip.getContentRange().mEnd = startFrame;
        timeLineFragment.resetTimeline();
        timeLineFragment.setPlaybackSpeed(recordStartOffset + startFrame);
        // The player is then paused and seeked one unit past its current position.
        PlayerController.getInstance().pauseAndSeek((int) (PlayerController.getInstance().getCurrentPosition() + 1));
      }

      @Override
      public void onCancelled() {
        // Cancelling resets the record button and hides the panel, making it neither clickable nor
        // focusable.
        btn_audio_record.setSelected(false);
        rl_audio_record.setClickable(false);
        rl_audio_record.setFocusable(false);
        rl_audio_record.setVisibility(View.GONE);
      }
    });
  }

  public void showTextDialog(int firstType,int secondType) {
    if (textDialog == null) {
      textDialog = new TextSettingsDialog();
    }

    // Second type 2502 edits the clip at the current id; any other value opens the dialog with a
    // null clip for a new text.
    if(secondType == 2502) {
      textDialog.setClip(TimelineEditor.getInstance().getClipById2(getPlaybackState()));
    }else {
      textDialog.setClip((Clip) null);
    }
    textDialog.showDialog(getSupportFragmentManager(), 0);

    // The text sub-menu is switched in only when not already showing, as in showVideoMenu.
    if (secondMenuAdapter != null && secondMenuAdapter.getMenuType() == 1012) {
      return;
    }

    showSubMenu(1012);
    timeLineFragment.setShowFlag(41);
  }

  public void dismissDialogsFor(Clip clip) {
    // A null clip closes both dialogs; otherwise a dialog is closed only when the clip's type does
    // not match it, 5 for text and 2 for sticker.
    if (clip == null) {
      if (textDialog != null && textDialog.isShowing()) {
        textDialog.dismiss();
      }
      if (stickerDialog != null && stickerDialog.isVisibleOrShowing()) {
        stickerDialog.dismiss();
      }
    } else {
      if (textDialog != null && textDialog.isShowing() &&
          clip.getType() != 5) {
        textDialog.dismiss();
      }
      if (stickerDialog != null && stickerDialog.isVisibleOrShowing() &&
          clip.getType() != 2) {
        stickerDialog.dismiss();
      }
    }
  }

  public static void confirmExit(Context context, View.OnClickListener listener) {
    // A null context or listener returns without doing anything.
    if (context == null || listener == null) {
      return;
    }

    // With overlay permission and the float view service running, status 2 is posted and no dialog
    // is shown, so the listener is not called; otherwise a confirm dialog runs the listener on
    // confirm.
    if (OverlayPermission.hasPermission(context)
        && ServiceUtils.isServiceRunning(context,
        FloatViewService.class.getName())) {
      LiveEventBus.get("edit_status_changed").postAcrossProcess(2);
    } else {
      ConfirmDialog dialog = new ConfirmDialog(context);
      dialog.setConfirmListener(listener);
      dialog.setMessage(context.getString(R.string.confirm_exit_video_edit));
      dialog.show();
    }
  }

}
