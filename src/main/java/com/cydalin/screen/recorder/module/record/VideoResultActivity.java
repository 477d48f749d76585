/*
 * Shows a full result screen for a finished recording with close, preview, share, edit and delete
 * actions. start uses an args bundle and a PendingIntent with startActivity as fallback, just as
 * the screenshot panel does. loadMedia reads the MediaInfo on create and on each new intent and
 * loads the cover with Glide. Preview and edit first pass through guardVideoEdit when an edit
 * screen is already open. Edit fills the MediaTimeline singleton with one item and opens
 * VideoEditActivity above MainActivity. Delete asks for confirmation, removes the history row and
 * file on an IO thread, posts a list refresh and finishes.
 */
package com.cydalin.screen.recorder.module.record;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.home.PreviewActivity;

import app.core.AppDelegate;
import app.base.PlaybackHolder;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import d.h.g.a.dialog.ConfirmDialog;
import app.album.model.MediaResource;
import app.album.presenter.MediaTimeline;
import d.h.g.a.storage.IndexedValue;
import app.track.events.HomeTrack;
import app.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoResultActivity extends AppCompatActivity implements View.OnClickListener {

    public static void start(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, VideoResultActivity.class);
        if (null != mediaInfo) {
            Bundle bundle = new Bundle();
            bundle.setClassLoader(mediaInfo.getClass().getClassLoader());
            bundle.putParcelable("mediaInfo", mediaInfo);
            intent.putExtra("args", bundle);
        }

        // Beyond the screenshot panel's flags, RESET_TASK_IF_NEEDED is also set on this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            // FLAG_UPDATE_CURRENT makes a reused PendingIntent for the same request code carry the
            // newest extras. If sending throws, the intent is started directly.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Math.round(9999), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

    public ImageView closeButton;
    public ImageView coverView;
    public TextView shareButton;
    public TextView editButton;
    public TextView deleteButton;

    public MediaInfo mediaInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_result);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 沉浸式状态栏
        ScreenUtil.clearNavigationBarLight(getWindow());
        ScreenUtil.setLightStatusBar(this, true);

        // finish is not overridden here, so a touch outside the window closes the screen at once,
        // with no animation.
        setFinishOnTouchOutside(true);

        closeButton = findViewById(R.id.iv_close);

        TextView titleTextView = findViewById(R.id.tv_title);

        coverView = findViewById(R.id.iv_cover);
        shareButton = findViewById(R.id.btn_share);
        editButton = findViewById(R.id.btn_edit);
        deleteButton = findViewById(R.id.btn_delete);

        closeButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        loadMedia(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // Update the existing Intent
        loadMedia(intent); // Reload and update the UI
    }

    public final void loadMedia(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("args");
            if (null == bundle) {
                // Falls back to a top-level mediaInfo extra when there is no args bundle. The
                // field is overwritten even with null, so an intent without media clears it.
                mediaInfo = intent.getParcelableExtra("mediaInfo");
            } else {
                mediaInfo = bundle.getParcelable("mediaInfo");
            }
            if (null != coverView) {
                if (null != mediaInfo) {
                    // Unlike the screenshot panel, there is no auto-hide. The screen stays until
                    // the user acts or touches outside it.
                    Glide.with(this).load(mediaInfo.getFilePath()).into(coverView);
                }
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_close) {
            finish();
        } else if (viewId == R.id.iv_cover) {
            HomeTrack.trackRecordDoneClick("video_preview");

            // Early exits call the tracker themselves, because the return skips the tracking call
            // at the end of the method.
            if (mediaInfo == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            guardVideoEdit(() -> {
                PreviewActivity.start2(this, mediaInfo);
                finish();
            });
        } else if (viewId == R.id.btn_share) {
            HomeTrack.trackRecordDoneClick("video_share");

            if (mediaInfo != null) {
                SystemUtils.shareFilePath(this, mediaInfo.getFilePath());
                finish();
            }
        } else if (viewId == R.id.btn_edit) {
            HomeTrack.trackRecordDoneClick("video_edit");

            // Editing needs the file on disk. A missing file or missing MediaInfo only shows a
            // toast.
            if (mediaInfo == null || !FileUtils2.exists(mediaInfo.getFilePath())) {
                CustomToast.showMessage(this, R.string.file_not_exist);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            guardVideoEdit(() -> {
                List<MediaResource> resources = new ArrayList<>(1);
                MediaResource resource = new MediaResource();
                // isImage maps to type 1, and anything else to type 2.
                if (mediaInfo.isImage()) {
                    resource.type = 1;
                } else {
                    resource.type = 2;
                }
                resource.path = mediaInfo.getFilePath();
                resource.name = mediaInfo.getFileName();
                resource.duration = mediaInfo.getDuration();
                resource.mimeType = mediaInfo.getMineType();
                // endUs gets the same value as duration, so the clip's end equals its full length.
                resource.endUs = mediaInfo.getDuration();

                resources.add(resource);

                // The timeline is stored on the shared singleton before the edit screen starts.
                // The intent for VideoEditActivity carries no extras.
                MediaTimeline.getInstance().setSize(mediaInfo.getMediaWidth(), mediaInfo.getMediaHeight());
                MediaTimeline.getInstance().setItems(resources);

                // If an edit screen is already alive, close_edit_activity is posted with no
                // payload before the new one is launched.
                if (PlaybackHolder.getInstance().hasActivity(VideoEditActivity.class.getSimpleName())) {
                    LiveEventBus.get("close_edit_activity").post(null);
                }

                // startActivities builds a back stack with MainActivity under VideoEditActivity,
                // so backing out of the editor lands on the main screen.
                startActivities(new Intent[]{ new Intent(this, MainActivity.class), new Intent(this, VideoEditActivity.class)});
                finish();
            });

        } else if (viewId == R.id.btn_delete) {
            HomeTrack.trackRecordDoneClick("video_delete");

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.confirm_delete));
            // No cancel listener is set, since this screen has no timer to re-arm. Cancelling
            // simply leaves the screen open.
            dialog.setConfirmListener(v -> {
                deleteMedia();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            dialog.show();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void deleteMedia() {
        if (mediaInfo == null) {
            return;
        }

        final String filePath = mediaInfo.getFilePath();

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

        // finish runs right after subscribing, before the background deletion has finished.
        finish();
    }

    public final void guardVideoEdit(Runnable continuation) {
        // The check uses the simple class name. When an edit screen exists, the continuation runs
        // only after the user confirms in the dialog.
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
