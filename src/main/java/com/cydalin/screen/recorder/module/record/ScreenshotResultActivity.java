/*
 * Shows a short panel at the top of the screen with a new screenshot and offers share, delete and
 * open actions. start puts the MediaInfo in an args bundle and fires the intent through a
 * PendingIntent, falling back to startActivity if sending throws. onCreate sizes the window to a
 * 156 dp strip as wide as the screen's shorter side. slideIn drops the panel down from above, and
 * loadMedia arms a 5-second handler timer that calls slideOut. slideOut animates the panel back
 * up, and only its FinishAnimationListener truly ends the activity. finish is overridden to go
 * through that animation, so every close path, including back and touch outside, slides out first.
 */
package com.cydalin.screen.recorder.module.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.home.PreviewActivity;

import app.core.AppDelegate;
import app.base.PlaybackHolder;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import d.h.g.a.dialog.ConfirmDialog;
import d.h.g.a.storage.IndexedValue;
import app.track.events.HomeTrack;
import app.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ScreenshotResultActivity extends AppCompatActivity implements View.OnClickListener {

    public static void start(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, ScreenshotResultActivity.class);
        // The MediaInfo goes into a nested args bundle. loadMedia reads it from there and still
        // accepts a top-level mediaInfo extra.
        if (null != mediaInfo) {
            Bundle bundle = new Bundle();
            bundle.setClassLoader(mediaInfo.getClass().getClassLoader());
            bundle.putParcelable("mediaInfo", mediaInfo);
            intent.putExtra("args", bundle);
        }

        // NEW_TASK lets a non-Activity context launch the panel, and EXCLUDE_FROM_RECENTS keeps it
        // out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        try {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the newest MediaInfo is delivered. Any exception falls back to a
            // plain startActivity with the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Math.round(9999), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

    /**
     * The no-argument constructor runs during activity construction on the main thread, so the
     * handler is bound to the main looper. It only ever holds the auto-hide slideOut callback.
     */
    public Handler handler = new Handler();

    /**
     * Panel height in pixels, converted from 156 dp in onCreate. It is also the distance slideIn
     * and slideOut move the panel.
     */
    public int panelHeight;

    public View rootLayout;

    public ImageView pictureView;
    public View shareButton;
    public View deleteButton;
    public View checkButton;

    public MediaInfo mediaInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_result);

        panelHeight = ScreenUtil.dpToPx(this, 156);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Taking the smaller dimension keeps the portrait width in landscape. For example,
        // 2400x1080 and 1080x2400 both give 1080.
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = screenWidth;
        params.height = panelHeight;
        // The strip is anchored at the top, centred horizontally, so a translationY of
        // -panelHeight moves it completely off the top edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 沉浸式状态栏
        ScreenUtil.clearNavigationBarLight(getWindow());
        ScreenUtil.setLightStatusBar(this, true);

        // A touch outside the strip calls finish, and here that starts slideOut rather than
        // closing at once.
        setFinishOnTouchOutside(true);

        rootLayout = findViewById(R.id.root_layout);
        pictureView = findViewById(R.id.iv_picture);
        shareButton = findViewById(R.id.btn_share);
        deleteButton = findViewById(R.id.btn_delete);
        checkButton = findViewById(R.id.btn_check);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        // Besides showing the picture, loadMedia starts the 5-second auto-hide.
        loadMedia(getIntent());

        // Posting to rootLayout queues slideIn until after the current layout work, so the
        // animation begins once the view is in the window.
        rootLayout.post(() -> slideIn());
    }

    /**
     * Runs when the existing instance is reused for another screenshot. The picture changes and
     * the auto-hide countdown starts again from 5 seconds.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // Update the existing Intent
        loadMedia(intent); // Reload and update the UI
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any pending auto-hide so that slideOut is not run on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public final void loadMedia(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("args");
            if (null == bundle) {
                mediaInfo = intent.getParcelableExtra("mediaInfo");
            } else {
                mediaInfo = bundle.getParcelable("mediaInfo");
            }
            if (null != pictureView) {
                if (null != mediaInfo) {
                    Glide.with(this).load(mediaInfo.getFilePath()).into(pictureView);

                    if (handler != null) {
                        // Clearing before posting keeps at most one pending auto-hide. Each newly
                        // loaded screenshot restarts the 5000 ms countdown.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> {
                            slideOut();
                        }, 5000);
                    }
                }
            }
        }
    }

    /**
     * Instead of closing at once, finish cancels the timer and starts slideOut.
     * FinishAnimationListener then calls Activity.finish when the animation ends or is cancelled.
     */
    @Override
    public void finish() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        slideOut();
    }

    public class FinishAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationCancel(Animator animation) {
            rootLayout.setVisibility(View.GONE);
            // super.finish is needed here because this.finish would start yet another slideOut and
            // the activity would never close.
            ScreenshotResultActivity.super.finish();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            rootLayout.setVisibility(View.GONE);
            ScreenshotResultActivity.super.finish();
        }

        @Override
        public void onAnimationPause(Animator animation) {
            super.onAnimationPause(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationResume(Animator animation) {
            super.onAnimationResume(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }
    }

    public final void slideIn() {
        // The panel starts one panel height above its resting place and lands at 0 over 500 ms.
        // For example, at 3x density that is -468 px to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", new float[]{-panelHeight, 0});
        animator.setDuration(500L);
        animator.start();
    }

    public final void slideOut() {
        // The animation starts from the current translationY, so an interrupted slide-in continues
        // from where it is. It ends a full panel height up after 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", new float[]{rootLayout.getTranslationY(), -panelHeight});
        animator.setDuration(300L);
        animator.start();
        // Each slideOut call creates its own animator and listener, and each of them ends the
        // activity when it finishes.
        animator.addListener(new FinishAnimationListener());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_share) {
            HomeTrack.trackRecordDoneClick("video_share");

            // Sharing slides the panel away only when there is media to share. Otherwise the click
            // does nothing beyond tracking.
            if (mediaInfo != null) {
                SystemUtils.shareFilePath(this, mediaInfo.getFilePath());
                slideOut();
            }
        } else if (viewId == R.id.btn_delete) {
            HomeTrack.trackRecordDoneClick("video_delete");
            // Stops the auto-hide so the panel stays up while the dialog is open. Cancel re-arms
            // the timer for another 5 seconds, and confirm deletes and slides out.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.confirm_delete));
            dialog.setConfirmListener(v -> {
                deleteMedia();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            dialog.setCancelListener(v -> {
                if (handler != null) {
                    handler.postDelayed(() -> slideOut(), 5000);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            dialog.show();

        } else if (viewId == R.id.btn_check) {
            // slideOut runs inside the continuation even without mediaInfo, so the panel closes
            // whenever the guard lets the action through.
            guardVideoEdit(() -> {
                if (mediaInfo != null) {
                    PreviewActivity.start2(this, mediaInfo);
                }
                slideOut();
            });
        }

        // The analytics click tracking runs after whichever action was taken, on every branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void deleteMedia() {
        if (mediaInfo == null) {
            return;
        }

        final String filePath = mediaInfo.getFilePath();

        // The history row is removed before the file. The refresh event is posted only if both
        // steps complete without throwing, because the subscriber ignores items and errors.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            AppDatabase.getInstance(AppDelegate.getInstance().getContext()).historyDao().deleteByPath(filePath);
            FileUtils2.delete(new File(filePath));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .doOnComplete(() -> {
                    IndexedValue<MediaInfo> deleteEvent = new IndexedValue<>(4, mediaInfo);
                    LiveEventBus.get("event_refresh_list").post(deleteEvent);
                })
                .subscribe(o -> { }, throwable -> { });

        // slideOut starts immediately, so the panel can close and the activity finish while the IO
        // work is still running.
        slideOut();
    }

    public final void guardVideoEdit(Runnable continuation) {
        // The check uses the simple class name. When an edit screen exists, the continuation runs
        // only if the user confirms, and dismissing the dialog any other way drops the action.
        if (PlaybackHolder.getInstance().hasActivity(VideoEditActivity.class.getSimpleName())) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setConfirmListener(v -> {
                continuation.run();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            dialog.setMessage(getString(R.string.confirm_exit_video_edit));
            dialog.show();
        } else {
            continuation.run();
        }
    }
}
