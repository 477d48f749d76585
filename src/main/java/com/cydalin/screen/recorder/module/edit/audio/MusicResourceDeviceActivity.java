/*
 * Shows the audio files found on the device in a list where each row can be previewed or added to
 * the editing timeline. initView creates the adapter over musicList, and initData starts
 * loadLocalMusic, which reads the audio on an IO thread and hands the result to updateMusicList on
 * the main thread. A play click selects the row and plays it through the shared MusicPlayer
 * singleton. An add click puts the resource on the MediaTimeline and closes the screen. Playback
 * is released in onPause through stopPlayback and again in onDestroy.
 */
package com.cydalin.screen.recorder.module.edit.audio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BasePresenter;
import app.ui.MmkvPrefs;
import app.ui.tip.CommonTipDialog;
import app.album.model.MediaResource;
import app.album.presenter.MediaLibrary;
import app.album.presenter.MediaTimeline;
import editor.audio.MusicListAdapter;
import editor.audio.MusicPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MusicResourceDeviceActivity extends BaseMvpActivity {

    /**
     * Built in initView over musicList itself, so the list is changed in place and the adapter is
     * then notified.
     */
    public MusicListAdapter adapter;
    public MusicPlayer musicPlayer;
    public RecyclerView mRecyclerView;
    /**
     * Final so the adapter always holds this same instance; updateMusicList replaces its contents
     * rather than the reference.
     */
    public final ArrayList<MediaResource> musicList = new ArrayList<>();

    /**
     * Held only so onDestroy can dispose the running audio load.
     */
    private Disposable loadDisposable;

    /**
     * A null or empty list clears the rows. The rows are redrawn either way, so initView must have
     * created the adapter before the first call.
     */
    public void updateMusicList(ArrayList<MediaResource> list) {
        musicList.clear();
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_resource_devices;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // The player is a shared singleton, so releasing it here also stops what it is playing for
        // any other holder.
        musicPlayer = MusicPlayer.getInstance();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The adapter reads musicList directly, which is why updateMusicList must mutate that list
        // instead of passing a new one.
        adapter = new MusicListAdapter(this, musicList, true);
        mRecyclerView.setAdapter(adapter);
        adapter.setMusicListener(new MusicListAdapter.MusicListener() {
            @Override
            public void onPlayClick(int position) {
                MediaResource resource = musicList.get(position);
                getResources().getString(R.string.unsupported_format);
                // The row is marked before playback starts, and the callback given to play selects
                // the same row again when the player invokes it.
                adapter.selectItem(position);
                musicPlayer.play(resource.path, player -> adapter.selectItem(position));
            }

            @Override
            public void onAddClick(int position) {
                MediaResource resource = musicList.get(position);
                // The clip is added before finish, so the timeline already holds it when the
                // previous screen resumes.
                MediaTimeline.getInstance().addClip(resource);
                finish();
            }
        });
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is handled; the tracking call below still runs for every click.
            case R.id.iv_common_back:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // Disposing before teardown stops a late load result from reaching updateMusicList after
        // destruction.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
        // Released after super.onDestroy; the player obtained in initView is used here without a
        // null check.
        musicPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any preview, but only when a row is selected (see
        // stopPlayback).
        stopPlayback();
    }

    @Override
    public void initData() {
        loadLocalMusic();
        // The flag defaults to false, so the tip dialog appears on the first visit and the stored
        // true value suppresses it on every later one.
        boolean isFirst = MmkvPrefs.getBoolean("local_music_tip", false);
        if (!isFirst) {
            CommonTipDialog tipDialog = new CommonTipDialog(this);
            tipDialog.setTipText(getResources().getString(R.string.local_music_first_tip));
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.show();
            MmkvPrefs.putBoolean("local_music_tip", true);
        }
    }

    public void loadLocalMusic() {
        // loadAudio is called with a null argument on an IO thread and its single list is emitted
        // to the main thread; onComplete is never signalled.
        Observable.create((ObservableOnSubscribe<ArrayList<MediaResource>>) emitter -> emitter.onNext(MediaLibrary.loadAudio((String) null)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MediaResource>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Keeps the subscription for onDestroy.
                        loadDisposable = disposable;
                    }

                    @Override
                    public void onNext(ArrayList<MediaResource> mediaResources) {
                        updateMusicList(mediaResources);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public final void stopPlayback() {
        // A position below zero means no row is selected, so for example -1 leaves the player and
        // selection untouched.
        int pos = adapter.getSelectedPosition();
        if (pos >= 0 && musicPlayer != null) {
            musicPlayer.release();
            adapter.clearSelection();
        }
    }

    /**
     * Opens the screen with no extras; the list always comes from the device scan.
     */
    public static void start(Activity activity) {
        Intent i = new Intent(activity, MusicResourceDeviceActivity.class);
        activity.startActivity(i);
    }
}
