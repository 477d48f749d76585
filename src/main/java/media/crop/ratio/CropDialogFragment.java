/*
 * Full-screen dialog that shows either a still image or a video under a MediaCropView, so the user
 * can pick an aspect ratio and drag a crop box. newInstance packs the arguments. onCreateView
 * binds the views and calls readArguments, which branches to showImage or setupVideo. Both paths
 * wait for real sizes (a layout pass or the player's size callback), then call setCropState with
 * the fitted content size and the current crop. Crop and zoom listeners keep centeredCrop, format
 * and the image scale up to date as shared state. confirmCrop converts centeredCrop back to a
 * top-left rectangle and hands it, with the ratio pair, to CropCallback.
 */
package media.crop.ratio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.RectF;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.crop.MediaCropView;

import app.core.AppDelegate;
import app.event.CanvasFormat;
import app.player.PlayerFactory;
import app.player.TextureViewPlayer;
import app.ui.ScreenUtil;
import canvas.ui.CanvasHelper;
import canvas.ui.RatioAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class CropDialogFragment extends DialogFragment implements View.OnClickListener {
    // 布局
    public ImageView backButton;
    public MediaCropView cropView;
    public TextView startTimeText;
    public TextView endTimeText;
    public SeekBar seekBar;
    public TextureView playerView;
    public ImageView imageView;
    public RecyclerView ratioList;

    // 画面比例控制
    public AspectRatio format = AspectRatio.FORMAT_RESET;

    // 播放控制
    public TextureViewPlayer player;
    /**
     * Milliseconds. curMs is the position in the whole media; startMs and endMs bound the trimmed
     * range that the seek bar and time labels are relative to.
     */
    public float curMs;
    public float startMs;
    public float endMs;

    public String path;
    public boolean isBitmap;

    // seekbar 拖动的最后一次时间
    public long lastSeekTime;

    // 裁剪区域，0...1，相对比例 左上角计算
    public RectF cropRect;

    // 裁剪区域，0...1，相对比例 中心点计算
    public RectF centeredCrop;
    // View画布的大小，这里算上了padding
    public float viewWidth;
    public float viewHeight;
    // 图片/视频适应View画布的时候，缩放后的大小
    public float scaledWidth;
    public float scaledHeight;
    // 图片适应裁剪的时候的一个缩放比例
    public float scale;

    public CropCallback cropCallback;

    /**
     * The bundle keys written here must match the ones read in readArguments.
     */
    public static CropDialogFragment newInstance(String path, float startMs, float endMs, float cur,
        RectF cropRect, boolean isBitmap) {
        Bundle args = new Bundle();
        args.putBoolean("is_bitmap", isBitmap);
        args.putString("path", path);
        args.putFloat("start_ms", startMs);
        args.putFloat("end_ms", endMs);
        args.putFloat("cur_ms", cur);
        args.putParcelable("crop", cropRect);
        CropDialogFragment fragment = new CropDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            ScreenUtil.setNavigationBarLight(getDialog().getWindow());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View root = inflater.inflate(R.layout.fragment_crop, container, false);
        // bindViews must run first, because readArguments writes into the time labels, seek bar
        // and crop view it looks up.
        bindViews(root);
        readArguments();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Forces the activity back to portrait when the dialog is attached in landscape.
        if (ScreenUtil.isLandscape(context)) {
            ScreenUtil.setLandscape(requireActivity(), false);
        }
    }

    public final void bindViews(View root) {
        backButton = root.findViewById(R.id.iv_clip_edit_back);
        cropView = root.findViewById(R.id.mcv_clip_edit_crop);
        playerView = root.findViewById(R.id.tv_clip_edit_player);
        imageView = root.findViewById(R.id.iv_clip_edit_image);
        seekBar = root.findViewById(R.id.sb_clip_edit_seekbar);
        ImageView confirmButton = root.findViewById(R.id.iv_clip_edit_ok);
        ratioList = root.findViewById(R.id.rv_canvas_ratio);
        startTimeText = root.findViewById(R.id.tv_start_time);
        endTimeText = root.findViewById(R.id.tv_end_time);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public final void readArguments() {
        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the dialog closes before any view setup.
        if (args == null) {
            dismiss();
            return;
        }

        isBitmap = args.getBoolean("is_bitmap");
        path = args.getString("path");
        curMs = args.getFloat("cur_ms");
        startMs = args.getFloat("start_ms");
        endMs = args.getFloat("end_ms");
        cropRect = args.getParcelable("crop");
        // A missing crop means the full frame in normalized 0..1 coordinates.
        if (cropRect == null) {
            cropRect = new RectF(0, 0, 1, 1);
        }
        centeredCrop = toCenteredCrop(cropRect);
        // Labels are relative to the trim start. For example, curMs 7000 and startMs 2000 show
        // "00:05".
        startTimeText.setText(formatTime(curMs - startMs));
        endTimeText.setText(formatTime(endMs - startMs));

        if (isBitmap) {
            showImage();
        } else {
            setupVideo();
            setupSeekBar();
        }
        // format is only read inside the layout and size listeners registered just above, so
        // setting it after the branch still reaches setCropState.
        format = AspectRatio.fromRatio(cropRect.formatX, cropRect.formatY);
        setupCropListener();
        setupRatioList();
    }

    public final void showImage() {
        imageView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        playerView.setVisibility(View.INVISIBLE);

        // decodeFile gives null for an unreadable file; that case is handled inside the listener
        // only after the listener has removed itself.
        Bitmap bm = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(bm);

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The canvas is the view minus 40 dp horizontally, and minus the back button
                // height plus 60 dp vertically.
                viewWidth = imageView.getWidth() - ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(), 40);
                viewHeight = imageView.getHeight() - backButton.getHeight() - ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(),60);
                // Sizes are zero or negative before layout, so the listener stays registered until
                // a pass gives positive values.
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }
                // Removed here so the sizing below runs once; later layout passes would otherwise
                // reapply scale and reset the crop state.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (bm == null) {
                    return;
                }

                float userScale;

                // ImageView 按适应方式显示图片时的缩放比例
                float s1 = imageView.getWidth() * 1.0f / bm.getWidth();
                float s2 = imageView.getHeight() * 1.0f / bm.getHeight();
                float s0 = s1 < s2 ? s1 : s2;

                // Picks the axis that hits the canvas first. Example: a 960 px wide canvas, a
                // 1000x500 image and a 1080 px wide view give scaledWidth 960, scaledHeight 480,
                // s0 1.08 and userScale 960/(1.08*1000) ≈ 0.889.
                if ((viewWidth / bm.getWidth()) < (viewHeight / bm.getHeight())) {
                    // 宽度先超出边界，宽度按照边界
                    scaledWidth = viewWidth;
                    scaledHeight = viewWidth * bm.getHeight() / bm.getWidth();
                    // userScale turns the size ImageView already fitted to into the padded canvas
                    // size, so the image lines up with the crop view's content area.
                    userScale = scaledWidth / (s0 * bm.getWidth());
                } else {
                    scaledWidth = viewHeight * bm.getWidth() / bm.getHeight();
                    scaledHeight = viewHeight;
                    userScale = scaledHeight / (s0 * bm.getHeight());
                }

                scale = userScale;
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);

                cropView.setCropState(
                        scaledWidth, scaledHeight,
                        viewWidth, viewHeight,
                        (float) centeredCrop.x, (float) centeredCrop.y,
                        (float) centeredCrop.width, (float) centeredCrop.height,
                        1, 0, format);

            }
        });
    }

    public final void setupVideo() {
        seekBar.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        player = PlayerFactory.createController();
        player.setTextureView(playerView);
        // With no path, the bundled asset "edit_trim.mp4" is played instead; an IOException is
        // only printed, leaving the player without a source.
        if (TextUtils.isEmpty(path)) {
            if (getContext() != null) {
                try {
                    player.setDataSourceFd(getContext().getAssets().openFd("edit_trim.mp4"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.setDataSourcePath(path);
        }

        player.setPlaybackCallback(new TextureViewPlayer.PlaybackCallback() {
            @Override
            public void onPrepared2() {
                // Restores the incoming position once the player is ready, since seeking earlier
                // would have no prepared media.
                player.seekTo((int) curMs);
            }

            @Override
            public void onCompleted() {
            }
        });
        player.setSizeListener(new TextureViewPlayer.SizeChangeListener() {
            @Override
            public void onSizeChanged(final int videoWidth, final int videoHeight) {
                viewWidth = playerView.getWidth() - ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(), 40);
                viewHeight = playerView.getHeight() - backButton.getHeight() - ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(),60);
                // The player fits the video into the same padded canvas used by the image path.
                // The fitted size is computed again here for the crop view; e.g. a 960x1500 canvas
                // and 1920x1080 video give 960x540.
                player.applyFitTransform(viewWidth, viewHeight, videoWidth, videoHeight);

                // 内容填满时候的大小
                if (viewWidth / videoWidth < viewHeight / videoHeight) {
                    scaledWidth = viewWidth;
                    scaledHeight = viewWidth * videoHeight / videoWidth;
                } else {
                    scaledWidth = viewHeight * videoWidth / videoHeight;
                    scaledHeight = viewHeight;
                }
                cropView.setCropState(
                        scaledWidth, scaledHeight,
                        viewWidth, viewHeight,
                        (float) centeredCrop.x, (float) centeredCrop.y,
                        (float) centeredCrop.width, (float) centeredCrop.height,
                        1, 0, format);
            }
        });
    }

    public final void setupSeekBar() {
        // Progress counts ten-thousandths of the trimmed range. For example, cur 7000, start 2000
        // and end 12000 give 5000.
        seekBar.setProgress((int) ((curMs - startMs) * 10000.0F / (endMs - startMs)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Programmatic progress changes, such as the initial setProgress, are ignored;
                // only user drags seek.
                if (!b || player == null) {
                    return;
                }

                long now = System.currentTimeMillis();
                if (now - lastSeekTime > 200) {
                    player.seekTo(
                            (int) ((endMs - startMs) * i / 10000.0F + startMs));
                    startTimeText.setText(formatTime((endMs - startMs) * i / 10000.0F));
                    lastSeekTime = now;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The analytics call is made on both paths so every release is tracked.
                if (seekBar == null || player == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                    return;
                }
                // The final seek on release is not throttled, so the last dragged position is
                // applied even if the 200 ms gate skipped it.
                player.seekTo((int) ((endMs - startMs) * seekBar.getProgress() / 10000.0F + startMs));
                startTimeText.setText(formatTime((endMs - startMs) * seekBar.getProgress() / 10000.0F));
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    public final void setupCropListener() {
        cropView.setListener(new MediaCropView.CropListener() {
            @Override
            public void onZoomRotateChanged(float scale, float rotate) {
                // Video zoom and rotation go to the player. For an image only the zoom factor is
                // used, multiplied into the running scale, so rotation has no effect on images.
                if (!isBitmap && player != null) {
                    player.applyRotationZoom(scale, rotate);
                }
                if (isBitmap) {
                    // 应用到图片上去
                    CropDialogFragment.this.scale = CropDialogFragment.this.scale * scale;
                    imageView.setScaleX(CropDialogFragment.this.scale);
                    imageView.setScaleY(CropDialogFragment.this.scale);
                }
            }

            @Override
            public void onZoomRotateEnded(float scale, float rotate) {
                // A factor of 1 changes nothing, so the end event is skipped in that case.
                if (scale == 1) {
                    return;
                }
                if (!isBitmap && player != null) {
                    player.applyRotationZoom(scale, rotate);
                }

                if (isBitmap) {
                    CropDialogFragment.this.scale = CropDialogFragment.this.scale * scale;
                    imageView.setScaleX(CropDialogFragment.this.scale);
                    imageView.setScaleY(CropDialogFragment.this.scale);
                }
            }

            @Override
            public void onCropChanged(final float scale, final float rotate, final float cropX, final float cropY, final float cropWidth,
                                      final float cropHeight) {
                // The crop view reports the box in centered coordinates, so the values are stored
                // as they are, for confirmCrop to convert later.
                centeredCrop.x = cropX;
                centeredCrop.y = cropY;
                centeredCrop.width = cropWidth;
                centeredCrop.height = cropHeight;
                // When the box shrinks (scale < 1), the content is enlarged by the inverse. For
                // example, a scale of 0.5 doubles the image scale or zooms the video by 2.
                if (scale < 1 && !isBitmap && player != null) {
                    player.applyRotationZoom(1 / scale, 0);
                }
                if (isBitmap && scale < 1) {
                    // 应用到图片上去
                    CropDialogFragment.this.scale = CropDialogFragment.this.scale / scale;
                    imageView.setScaleX(CropDialogFragment.this.scale);
                    imageView.setScaleY(CropDialogFragment.this.scale);

                }
            }

            @Override
            public void onCropEnded(final float scale, final float rotate, final float cropX, final float cropY, final float cropWidth,
                                    final float cropHeight) {
                // Only the crop box is recorded when a drag ends; no content scaling is applied
                // here.
                centeredCrop.x = cropX;
                centeredCrop.y = cropY;
                centeredCrop.width = cropWidth;
                centeredCrop.height = cropHeight;
            }
        });
    }

    public void setupRatioList() {
        // Canvas types 1 and 5 both select 1:1, and no type selects FORMAT_FREE. A type outside
        // 0..6 leaves format and the crop unchanged, but the list selection still moves to the
        // clicked position.
        final ArrayList<CanvasFormat> canvasFormats = CanvasHelper.getRatioList();
        int canvasTypeIndex = toCanvasType(format);
        final RatioAdapter adapter = new RatioAdapter(getContext(), canvasFormats, canvasTypeIndex);
        ratioList.setAdapter(adapter);
        adapter.setListener(new RatioAdapter.RatioItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (canvasFormats.get(position).getCanvasType()) {
                    case 0:
                        format = AspectRatio.FORMAT_RESET;
                        cropView.resetCrop(true, format);
                        break;
                    case 5:
                        format = AspectRatio.FORMAT_11;
                        cropView.resetCrop(true, format);
                        break;
                    case 1:
                        format = AspectRatio.FORMAT_11;
                        cropView.resetCrop(true, format);
                        break;
                    case 2:
                        format = AspectRatio.FORMAT_45;
                        cropView.resetCrop(true, format);
                        break;
                    case 3:
                        format = AspectRatio.FORMAT_169;
                        cropView.resetCrop(true, format);
                        break;
                    case 4:
                        format = AspectRatio.FORMAT_916;
                        cropView.resetCrop(true, format);
                        break;
                    case 6:
                        format = AspectRatio.FORMAT_54;
                        cropView.resetCrop(true, format);
                        break;
                }
                adapter.setSelected(position);
            }
        });
    }

    /**
     * Converts a top-left rectangle to one positioned by its center. For example, (0.1, 0.2, 0.5,
     * 0.4) becomes (0.35, 0.4, 0.5, 0.4), and null becomes the full frame centered at (0.5, 0.5).
     */
    public final RectF toCenteredCrop(RectF cropRect) {
        RectF rect = new RectF(0.5, 0.5, 1f, 1f);
        if (cropRect != null) {
            rect.x = cropRect.x + cropRect.width / 2;
            rect.y = cropRect.y + cropRect.height / 2;
            rect.width = cropRect.width;
            rect.height = cropRect.height;
        }

        return rect;
    }

    /**
     * Inverse of toCenteredCrop: subtracts half the size from the center to recover the top-left
     * corner.
     */
    public final RectF toTopLeftCrop(RectF middleCropRect) {
        RectF topLeft = new RectF();
        topLeft.x = middleCropRect.x - middleCropRect.width / 2;
        topLeft.y = middleCropRect.y - middleCropRect.height / 2;
        topLeft.width = middleCropRect.width;
        topLeft.height = middleCropRect.height;

        return topLeft;
    }

    /**
     * Maps a ratio to the canvas type that the adapter highlights. RESET and FREE both give 0, and
     * 5 is never returned, so a 1:1 crop always highlights type 1.
     */
    public int toCanvasType(AspectRatio format) {
        switch (format) {
            case FORMAT_RESET:
                return 0;
            case FORMAT_FREE:
                return 0;
            case FORMAT_11:
                return 1;
            case FORMAT_45:
                return 2;
            case FORMAT_169:
                return 3;
            case FORMAT_916:
                return 4;
            case FORMAT_54:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Truncates to whole seconds. For example, 65432 ms gives "01:05"; minutes are not capped, so
     * 10 minutes or more simply show more digits.
     */
    public final String formatTime(float ms) {
        float sec = ms / 1000;
        int minute = (int) (sec / 60);
        int second = (int) (sec % 60);

        String minuteS = String.valueOf(minute);
        String secondS = String.valueOf(second);

        if (minute < 10) {
            minuteS = "0" + minuteS;
        }
        if (second < 10) {
            secondS = "0" + secondS;
        }
        return minuteS + ":" + secondS;
    }

    public void setCropCallback(CropCallback cropCallback) {
        this.cropCallback = cropCallback;
    }

    /**
     * Both buttons close the dialog. The confirm button first reports the crop, and every click is
     * passed to the analytics helper afterwards.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clip_edit_back) {
            dismiss();
        } else if (view.getId() == R.id.iv_clip_edit_ok) {
            confirmCrop();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The callback gets normalized top-left coordinates plus the raw ratio pair, which is -1,-1
     * for reset and 0,0 for free. The dialog is dismissed whether or not a callback is set.
     */
    public final void confirmCrop() {
        if (cropCallback != null) {
            cropCallback.onCropConfirmed(toTopLeftCrop(centeredCrop), format.getWidthRatio(),
                    format.getHeightRatio());
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (player != null) {
            player.release();
        }
    }

    /**
     * This and the three overrides below pass lifecycle and visibility changes to the analytics
     * fragment tracker after the normal framework behaviour.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Receives the confirmed crop in 0..1 coordinates from the top-left corner, plus the chosen
     * ratio's width and height values.
     */
    public interface CropCallback {
        void onCropConfirmed(RectF cropRect, int widthRatio, int heightRatio);
    }

}
