/*
 * Shows one saved video or photo full screen and offers edit, share and delete actions on it. The
 * MediaInfo arrives as a parcel from start2. initData picks the mode: a photo loads into photoView
 * through Glide, and a video goes through initPlayer, which attaches a VideoPlayer to the
 * TextureView and routes its progress callbacks into updateProgress and the seek bar. showControls
 * and hideControls slide the close button and bottom panel in and out, and both animations update
 * the shared controlsHidden flag when they end. hideRunnable is posted on the main-thread handler
 * after each show, start or seek, and hides the controls again, but only while video is playing;
 * edit, share, delete and close all call pausePlayback first.
 */
package com.cydalin.screen.recorder.module.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import app.core.common.mvp.BasePresenter;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import app.core.AppDelegate;
import d.h.g.a.dialog.ConfirmDialog;
import app.album.model.MediaResource;
import app.album.presenter.MediaTimeline;
import app.album.presenter.VideoPlayer;
import d.h.g.a.storage.IndexedValue;
import app.track.events.HomeTrack;
import app.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 预览页面：视频和照片
 *
 */
public class PreviewActivity extends BaseMvpActivity implements View.OnClickListener {
    /**
     * 视频信息
     */
    public MediaInfo mediaInfo;
    /**
     * 关闭按钮
     */
    public View closeButton;
    /**
     * 视频播放视图
     */
    public TextureView playerView;
    /**
     * 图片视图
     */
    public ImageView photoView;
    /**
     * 播放和暂停按钮
     */
    public ImageView playButton;
    /**
     * 播放时间
     */
    public TextView playTimeText;
    /**
     * 视频进度条
     */
    public SeekBar progressBar;
    /**
     * 视频时长
     */
    public TextView durationText;
    /**
     * 编辑按钮
     */
    public TextView editButton;
    /**
     * 分享按钮
     */
    public TextView shareButton;
    /**
     * 删除按钮
     */
    public TextView deleteButton;
    /**
     * 预览覆盖面板
     */
    public View previewPanel;
    /**
     * 视频操作行
     */
    public Group videoOptsGroup;
    /**
     * Bound to the main looper, so posted hide callbacks and the animations they start run on the
     * UI thread; onDestroy clears everything still queued on it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 播放器
     */
    public VideoPlayer player;
    /**
     * 时间格式
     */
    public StringBuilder timeBuilder;
    /**
     * 时间格式化类
     */
    public Formatter timeFormatter;
    /**
     * 是否隐藏操作
     */
    public boolean controlsHidden = false;

    /**
     * 跳转
     */
    public static void start2(Activity from, MediaInfo mediaInfo) {
        // The MediaInfo travels as a parcelable extra under the key "mediaInfo", the same key
        // initData reads back.
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra("mediaInfo", mediaInfo);
        from.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        closeButton = findViewById(R.id.iv_close);
        playerView = findViewById(R.id.player_view);
        playButton = findViewById(R.id.iv_play);
        photoView = findViewById(R.id.photo_view);
        playTimeText = findViewById(R.id.tv_play_time);
        progressBar = findViewById(R.id.sb_progress);
        durationText = findViewById(R.id.tv_duration);
        editButton = findViewById(R.id.btn_edit);
        shareButton = findViewById(R.id.btn_share);
        deleteButton = findViewById(R.id.btn_delete);
        previewPanel = findViewById(R.id.preview_panel);
        videoOptsGroup = findViewById(R.id.video_opts_group);
        // Every clickable view shares onClick, which dispatches on the view id.
        closeButton.setOnClickListener(this);
        playerView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The seek bar is wired before any player exists, so its handlers must cope with a player
        // that is still null.
        setupSeekBar();
    }

    @Override
    public void onBackPressed() {
        // Brings MainActivity forward before the default back handling finishes this screen.
        MainActivity.launch(this);
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // All branches run in one try block, so an exception in any action is printed and the
        // analytics call after the block still runs.
        try {
            if (v.getId() == R.id.iv_play) {
                // 播放
                togglePlay();
            } else if (v.getId() == R.id.player_view || v.getId() == R.id.photo_view) {
                // 点击播放界面
                handler.removeCallbacks(hideRunnable);
                // The pending auto-hide was cancelled just above, so it cannot race this toggle;
                // showControls posts a fresh one once its slide-in ends.
                if (!controlsHidden) {
                    hideControls();
                } else {
                    showControls();
                }
            } else if (v.getId() == R.id.btn_edit) {
                if (mediaInfo.isVideo()) {
                    HomeTrack.trackProjectVideo("video_edit");
                }
                // 编辑
                pausePlayback();
                if (FileUtils2.exists(mediaInfo.getFilePath())) {
                    // Builds a one-item timeline for the editor: type 1 for an image and type 2
                    // for a video, and the clip spans the whole file because endUs is set to the
                    // full duration.
                    List<MediaResource> items = new ArrayList<>(1);
                    MediaResource resource = new MediaResource();
                    if (mediaInfo.isImage()) {
                        resource.type = 1;
                    } else {
                        resource.type = 2;
                    }
                    resource.path = mediaInfo.getFilePath();
                    resource.name = mediaInfo.getFileName();
                    resource.duration = mediaInfo.getDuration();
                    resource.mimeType = mediaInfo.getMineType();
                    resource.endUs = mediaInfo.getDuration();
                    items.add(resource);
                    // The shared MediaTimeline singleton is how the size and items reach
                    // VideoEditActivity, so it must be filled before that activity starts.
                    MediaTimeline.getInstance().setSize(mediaInfo.getMediaWidth(), mediaInfo.getMediaHeight());
                    MediaTimeline.getInstance().setItems(items);
                    // Starting both intents together leaves MainActivity beneath the editor in the
                    // back stack, and finish removes the preview from it.
                    startActivities(new Intent[]{new Intent(this, MainActivity.class), new Intent(this, VideoEditActivity.class)});
                    finish();
                } else {
                    // Reached when the file was removed after the preview opened; the screen stays
                    // open.
                    CustomToast.showMessage(this, R.string.file_not_exist);
                }
            } else if (v.getId() == R.id.btn_share) {
                if (mediaInfo.isImage()) {
                    HomeTrack.trackProjectPhoto("photo_share");
                } else {
                    HomeTrack.trackProjectVideo("video_share");
                }
                // 分享
                pausePlayback();
                // Hands the file path to the system share flow, and the preview stays open behind
                // it.
                SystemUtils.shareFilePath(this, mediaInfo.getFilePath());
            } else if (v.getId() == R.id.btn_delete) {
                if (mediaInfo.isImage()) {
                    HomeTrack.trackProjectPhoto("photo_delete");
                } else {
                    HomeTrack.trackProjectVideo("video_delete");
                }
                // 删除
                pausePlayback();
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(getString(R.string.confirm_delete));
                // Deletion runs only after the user confirms, and the dialog's own button click is
                // also reported to analytics.
                dialog.setConfirmListener(v1 -> {
                    deleteMedia();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v1);
                });
                dialog.show();
            } else if (v.getId() == R.id.iv_close) {
                // 关闭
                pausePlayback();
                // Same exit path as the back button: MainActivity comes forward, then this screen
                // finishes.
                MainActivity.launch(this);
                finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // player stays null for photos, because only initPlayer creates it.
        if (player != null) {
            player.release();
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, so hideRunnable cannot run
            // against views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Pausing on stop keeps the video from playing on while the screen is hidden.
        pausePlayback();
        super.onStop();
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            mediaInfo = getIntent().getParcelableExtra("mediaInfo");
        }
        // The screen is filled only when the parcel arrived, its path is non-empty and the file
        // still exists; otherwise both views keep their layout defaults and no player is created.
        if (mediaInfo != null
                && !TextUtils.isEmpty(mediaInfo.getFilePath())
                && FileUtils2.exists(mediaInfo.getFilePath())) {
            // The mode comes from inspecting the file itself, not from the type stored in
            // MediaInfo.
            if (FileUtils2.isImage(new File(mediaInfo.getFilePath()))) {
                // 图片
                photoView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                videoOptsGroup.setVisibility(View.GONE);
                Glide.with(this).load(mediaInfo.getFilePath()).into(photoView);
                // Starts the five-second auto-hide countdown for the photo view.
                handler.postDelayed(hideRunnable, 5000);
            } else {
                // 视频
                photoView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                videoOptsGroup.setVisibility(View.VISIBLE);
                initPlayer();
            }
        }
    }

    /**
     * 删除媒体文件
     */
    public final void deleteMedia() {
        // The path is read on the calling thread, so the background task captures a plain string.
        String path = mediaInfo.getFilePath();
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // On an io thread, the history row for this path is removed first and then the file
            // itself is deleted.
            AppDatabase.getInstance(AppDelegate.getInstance().getContext())
                    .historyDao()
                    .deleteByPath(path);
            FileUtils2.delete(new File(path));
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> {
                    // Runs only if both the database and file steps finish without throwing; a
                    // failure goes to the empty error consumer and no refresh event is posted.
                    IndexedValue<MediaInfo> value = new IndexedValue<>(4, mediaInfo);
                    LiveEventBus.get("event_refresh_list").post(value);
                }).subscribe(o -> { }, throwable -> { });
        // finish is called at once, without waiting for the background delete to end.
        finish();
    }

    /**
     * 显示操作
     */
    public final void showControls() {
        // Already visible, so the slide-in and the rescheduled hide are skipped.
        if (!controlsHidden) {
            return;
        }
        if (closeButton != null) {
            closeButton.animate()
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .setDuration(500).start();
        }
        if (previewPanel != null) {
            previewPanel.animate()
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            controlsHidden = false;
                            // The next auto-hide is scheduled only after the panel has fully slid
                            // back, so the five-second countdown starts from a visible state.
                            handler.postDelayed(hideRunnable, 5000);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            previewPanel.setVisibility(View.VISIBLE);
                        }
                    })
                    .setDuration(500).start();
        }
    }

    /**
     * 隐藏操作
     */
    public final void hideControls() {
        // controlsHidden becomes true only in the panel's end callback below.
        if (controlsHidden) {
            return;
        }
        if (closeButton != null) {
            // The close button slides up by its own height and the panel slides down by its own
            // height, then each is set GONE so it no longer takes touches.
            closeButton.animate()
                    .translationY(-closeButton.getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            closeButton.setVisibility(View.GONE);
                        }
                    })
                    .setDuration(500)
                    .start();
        }
        if (previewPanel != null) {
            previewPanel.animate()
                    .translationY(previewPanel.getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            previewPanel.setVisibility(View.GONE);
                            controlsHidden = true;
                        }
                    })
                    .setDuration(500).start();
        }
    }

    /**
     * Hides the controls only when a player exists and is playing, so a paused or finished video
     * keeps its controls on screen.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                hideControls();
            }
        }
    };

    /**
     * 设置预览区
     */
    public final void initPlayer() {
        player = new VideoPlayer();
        player.setTextureView(playerView);
        // Screen size is captured once, before any orientation request, and reused by the size
        // callback below.
        final float availableWidth = ScreenUtil.getScreenWidth(PreviewActivity.this);
        final float availableHeight = ScreenUtil.getScreenHeight(PreviewActivity.this);
        // When the player reports the video size, the screen orientation follows the video's shape
        // (wider than tall gives landscape) and the view is then scaled to fit.
        player.setOnVideoSizeListener((width, height) -> {
            if (width > height) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
            adjustVideoSize(width, height, availableWidth, availableHeight);
        });
        player.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onCompletion() {
                // At the end of playback the controls return and the play button's image is reset.
                showControls();
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_stop);
                }
            }

            @Override
            public void onPrepared() {
                // Playback starts as soon as the source is prepared, and the first auto-hide is
                // queued five seconds later.
                player.start();
                if (handler != null) {
                    handler.postDelayed(hideRunnable, 5000);
                }
            }

            @Override
            public void onProgress(int time) {
                updateProgress(time);
            }
        });
        // The builder and formatter must exist before formatTime is first called, which happens on
        // the next line; every later formatTime call relies on them too.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        durationText.setText(formatTime(mediaInfo.getDuration()));
        try {
            // The listeners above are attached before the source is set, so the prepare and size
            // callbacks are in place; a source that fails to load is only printed.
            player.setDataSource(mediaInfo.getFilePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 设置进度条
     */
    public final void setupSeekBar() {
        // Progress is kept in thousandths of the duration, from 0 to 1000.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Duration captured when the user starts dragging, used to turn bar progress into
            // milliseconds.
            public long totalDuration;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by updateProgress arrive with fromUser false and are ignored, so
                // playback-driven updates never cause a seek.
                if (!fromUser) {
                    return;
                }
                try {
                    // Example: totalDuration 120000 ms and progress 250 give 120000 * 250 / 1000 =
                    // 30000 ms; the product is computed in long.
                    long timeMs = totalDuration * progress / 1000;
                    player.seekTo((int) timeMs);
                    if (playTimeText != null) {
                        playTimeText.setText(formatTime((int) timeMs));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    // Auto-hide is paused for the drag, and onStopTrackingTouch posts it again.
                    handler.removeCallbacks(hideRunnable);
                    if (player == null) {
                        return;
                    }
                    totalDuration = player.getDuration();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideRunnable, 5000);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * 切换播放和暂停
     */
    public final void togglePlay() {
        // When playing, it pauses and cancels the auto-hide so the controls stay up; otherwise it
        // resumes and queues the hide six seconds later.
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            playButton.setImageResource(R.drawable.ic_stop);
            player.pause();
            handler.removeCallbacks(hideRunnable);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
            player.start();
            handler.postDelayed(hideRunnable, 6000);
        }
    }

    /**
     * 暂停播放
     */
    public final void pausePlayback() {
        // Each step checks for null, so it can be called for photos and before the player is
        // prepared.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_stop);
        }
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * 更新进度
     *
     * @param position 当前播放位置，毫秒
     */
    public final void updateProgress(final int position) {
        // Progress callbacks can arrive after teardown, so nothing is done without a player or
        // once the activity is destroyed.
        if (player == null) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        // The duration is read before posting, and the view writes go through runOnUiThread so
        // they run on the main thread whichever thread reports progress.
        final long duration = player.getDuration();
        runOnUiThread(() -> {
            if (progressBar != null && duration > 0) {
                // Example: position 30000 ms of a 120000 ms duration gives 30000 * 1000 / 120000 =
                // 250. The duration > 0 check above prevents dividing by zero.
                int progress = (int) (position * 1000L / duration);
                progressBar.setProgress(progress);
            }
            if (playTimeText != null) {
                playTimeText.setText(formatTime(position));
            }
        });
    }

    /**
     * 适配视频播放视图大小
     */
    public final void adjustVideoSize(int videoWidth, int videoHeight,
                                      float availableWidth, float availableHeight) {
        if (playerView == null) {
            return;
        }
        // For a wider-than-tall video, the portrait-time screen width is matched to the video
        // height and the height to the video width. Example: screen 1080x2340 and video 1920x1080
        // give scaleX 1080/1080 = 1.0 and scaleY 2340/1920 = 1.22.
        float scaleX, scaleY;
        if (videoWidth > videoHeight) {
            scaleX = availableWidth / videoHeight;
            scaleY = availableHeight / videoWidth;
        } else {
            scaleX = availableWidth / videoWidth;
            scaleY = availableHeight / videoHeight;
        }
        // The smaller factor keeps both sides within bounds and keeps the aspect ratio; in the
        // example, scale 1.0 gives a 1920x1080 view.
        float scale = Math.min(scaleX, scaleY);
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        playerView.setLayoutParams(params);
    }

    /**
     * 毫秒格式化
     */
    public final String formatTime(long timeMills) {
        // Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, formatted as
        // "1:02:05"; 65000 ms has no hours and gives "01:05".
        long totalSeconds = timeMills / 1000;

        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);

        // The formatter appends to the shared builder, so it is cleared first; without this, each
        // result would include all earlier strings.
        timeBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
