/*
 * Shows a confirmation screen for deleting one media item that arrives as a parcelable extra in
 * the launching intent. start packs the MediaInfo into the intent. onCreate reads the MediaInfo
 * back and wires the two buttons. Confirm calls deleteMedia, which removes the history row and
 * then the file on an IO thread before posting a refresh event. The activity finishes straight
 * after, without waiting for that work.
 */
package com.cydalin.screen.recorder.module.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import app.core.AppDelegate;
import app.ui.FileUtils2;
import d.h.g.a.storage.IndexedValue;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class DeleteActivity extends AppCompatActivity {

    public TextView contentView;
    public TextView cancelButton;
    public TextView confirmButton;

    public MediaInfo mediaInfo;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts such as an application or
     * service, which cannot start an activity without a new task.
     */
    public static void start(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, DeleteActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("mediaInfo", mediaInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);

        contentView = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        contentView.setText(getString(R.string.confirm_delete));

        cancelButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // finish runs as soon as deleteMedia has subscribed, so the screen closes while the
        // deletion may still be running in the background.
        confirmButton.setOnClickListener(v -> {
            deleteMedia();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // If no extra was sent, mediaInfo stays null and deleteMedia returns without doing
        // anything.
        Intent intent = getIntent();
        if (intent != null) {
            mediaInfo = intent.getParcelableExtra("mediaInfo");
        }
    }

    public final void deleteMedia() {
        if (mediaInfo == null) {
            return;
        }

        // The path is captured once into a final local, and the IO-thread lambda uses that copy.
        final String filePath = mediaInfo.getFilePath();

        // The database row is removed before the file. Both steps throwing nothing is the only way
        // onComplete is reached and the refresh is posted, because the subscriber ignores items
        // and errors.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            AppDatabase.getInstance(AppDelegate.getInstance().getContext()).historyDao().deleteByPath(filePath);
            FileUtils2.delete(new File(filePath));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .doOnComplete(() -> {
                    // This runs on the IO scheduler thread that completed the emitter. It carries
                    // the deleted item to listeners of event_refresh_list.
                    IndexedValue<MediaInfo> deleteEvent = new IndexedValue<>(4, mediaInfo);
                    LiveEventBus.get("event_refresh_list").post(deleteEvent);
                })
                .subscribe(o -> { }, throwable -> { });
    }

}
