/*
 * A dialog that previews one media item, drawing an image into an ImageView or playing a video on
 * a TextureView, and closing on any tap on its view. onCreateView binds the views and creates the
 * VideoPlayer, so showPreview works only after the dialog's view exists; ShowResourceFragment
 * ensures this by calling showNow first. When the player reports the video size, the texture is
 * resized to fit a 350 by 560 dp box, and playback starts once the player is prepared. onDestroy
 * releases the player.
 */
package com.cydalin.screen.recorder.module.resource;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

import app.log.Logger;
import app.ui.ScreenUtil;
import app.surface.ImageLoader;

import app.album.model.MediaResource;
import app.album.presenter.VideoPlayer;

public class PreviewResourceDialog extends DialogFragment {
    public static final String TAG = PreviewResourceDialog.class.getSimpleName();
    public ImageView ivPreview;
    public VideoPlayer player;
    public TextureView textureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ColorDrawable of 0 is fully transparent, so only the layout's own content shows around
        // the preview.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_preview_resource, (ViewGroup) null);
        ButterKnife.bind(this, view);
        // A tap anywhere on the root dismisses the dialog and is then reported to Sensors
        // analytics.
        view.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initPlayer();
        return view;
    }

    public final void initPlayer() {
        this.player = new VideoPlayer();
        this.player.setTextureView(this.textureView);
        Context context = getContext();
        // The box is converted to pixels once here and reused for every size report from the
        // player.
        final float maxScreenWidth = ScreenUtil.dpToPx(context, 350);
        final float maxScreenHeight = ScreenUtil.dpToPx(context, 560);
        this.player.setOnVideoSizeListener((videoWidth, videoHeight) ->
                adjustTextureSize(videoWidth, videoHeight, maxScreenWidth, maxScreenHeight));
        this.player.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                Logger.d(PreviewResourceDialog.TAG, "onMediaPrepared");
                // Playback begins as soon as the player is prepared, with no user action.
                PreviewResourceDialog.this.player.start();
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onProgress(int time) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created in initPlayer when the dialog is destroyed.
        this.player.release();
    }

    public void showPreview(MediaResource resource) {
        // Types 1 and 4 show as images and types 2 and 16 as video; any other type leaves both
        // views as the layout set them.
        switch (resource.type) {
            case 1:
            case 4:
                // 0 is View.VISIBLE.
                this.ivPreview.setVisibility(0);
                ImageLoader.with(requireContext()).load(resource.path).into(this.ivPreview);
                return;
            case 2:
            case 16:
                this.textureView.setVisibility(0);
                Logger.d(TAG, resource.path);
                // Only the source is set here; starting is left to the onPrepared callback in
                // initPlayer.
                this.player.setDataSource(resource.path);
                return;
            default:
                return;
        }
    }

    /** Scales the texture to fit the video into the given bounds, keeping its aspect ratio. */
    public final void adjustTextureSize(int videoWidth, int videoHeight, float maxScreenWidth, float maxScreenHeight) {
        // A size report that arrives while the bound texture view is null changes nothing.
        if (this.textureView == null) {
            return;
        }
        float scaleX = maxScreenWidth / videoWidth;
        float scaleY = maxScreenHeight / videoHeight;
        // The smaller ratio keeps both sides inside the box; e.g. a 1920x1080 video in a 1050x1680
        // px box gives scaleX 0.547 and scaleY 1.556, so it uses 0.547 and sets 1050x590.
        float scale = Math.min(scaleX, scaleY);
        ViewGroup.LayoutParams layoutParams = this.textureView.getLayoutParams();
        // The int casts truncate, so a side can end up one pixel short of the box.
        layoutParams.width = (int) (videoWidth * scale);
        layoutParams.height = (int) (videoHeight * scale);
        this.textureView.setLayoutParams(layoutParams);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lifecycle changes are forwarded to the Sensors analytics fragment tracker after the
        // normal handling.
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
