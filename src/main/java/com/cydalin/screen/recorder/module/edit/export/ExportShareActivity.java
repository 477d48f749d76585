/*
 * Exports the current timeline edit to a video file and shows its progress over a cover image,
 * then offers share targets once the file exists. The activity is started through start(), which
 * writes the extras that initData() reads; initData() then builds the share list and calls
 * startExport(). startExport() calls configureExport(), which sizes the output with computeSize()
 * and alignTo16() and picks the output path. It then registers callbacks that drive the progress
 * text, the share list and the exit dialog. The exporting flag is shared by the callbacks, the
 * back and close handling, and the pause and resume logic.
 */
package com.cydalin.screen.recorder.module.edit.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.service.ResultService;
import com.cydalin.screen.recorder.view.ProgressImageView;

import app.log.Logger;
import app.core.common.mvp.BasePresenter;
import app.toast.SystemToast;
import app.ui.FileUtils2;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.surface.ImageLoader;
import d.h.g.a.storage.StoragePaths;
import d.h.g.a.dialog.ConfirmDialog;
import d.h.g.a.g.c.export.ExportManager;
import editor.storyboard.TimelineEditor;
import app.share.ShareTarget;
import app.track.events.ExportTrack;
import app.dialog.RoundedCornersTransform;
import app.util.ShareUtils;
import app.util.StorageInfo;
import app.util.TimestampFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The presenter is null, so the activity handles its own export and share logic rather than
 * delegating to a presenter.
 */
public class ExportShareActivity extends BaseMvpActivity implements View.OnClickListener {

    public static final String TAG = ExportShareActivity.class.getSimpleName();
    public RecyclerView recyclerView;
    public AppCompatImageView closeButton;
    public AppCompatImageView homeButton;
    public ProgressImageView coverView;
    public TextView progressText;
    /**
     * Starts true so that a close or back press before any status callback opens the confirm
     * dialog instead of finishing at once.
     */
    public boolean exporting = true;
    /**
     * Set only by onPause when it pauses a running export, so onResume resumes only exports that
     * onPause itself paused.
     */
    public boolean resumeExporting = false;
    /**
     * Stays null when configureExport stops early for lack of storage; startExport treats null as
     * "no export".
     */
    public String outputPath;
    /**
     * Localized prefix that onProgress places before the percentage.
     */
    public String savingHint;
    /**
     * Created after startExport has been called, so each export callback checks it for null before
     * use.
     */
    public ConfirmDialog exportDialog;

    /**
     * Canvas ratio code read from the intent; computeSize turns it into the output width and
     * height.
     */
    public int canvasRatio;
    public int videoWidth;
    public int videoHeight;

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_share_item);
        closeButton = (AppCompatImageView) findViewById(R.id.iv_close);
        homeButton = (AppCompatImageView) findViewById(R.id.btn_into_home);
        coverView = (ProgressImageView) findViewById(R.id.iv_video_cover);
        progressText = (TextView) findViewById(R.id.tv_export_progress);
        closeButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // Sets up the cover so that setProgress in onProgress visibly fills the overlay as the
        // export advances.
        coverView.setGradientColors(0, 0);
        coverView.setCoverColor(Color.parseColor("#7f555555"));
        coverView.setProgressColor(Color.parseColor("#00000000"));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_export_share;
    }

    @Override
    public void initData() {
        // Any throwable during setup finishes the activity instead of leaving a half-built screen.
        try {
            TimelineEditor dataSource = TimelineEditor.getInstance();
            // Without a timeline data source there is nothing to export, so the page closes
            // immediately.
            if (dataSource.getDataSource() == null) {
                finish();
                return;
            }
            Intent intent = getIntent();
            // Missing extras default to 0; for ratio 0, computeSize divides by these sizes.
            canvasRatio = intent.getIntExtra("canvas_ratio", 0);
            videoWidth = intent.getIntExtra("video_width", 0);
            videoHeight = intent.getIntExtra("video_height", 0);
            String filePath = intent.getStringExtra("filePath");
            savingHint = getString(R.string.saving);
            // The cover image is loaded only when a path was passed; otherwise the cover view
            // shows no image.
            if (!TextUtils.isEmpty(filePath)) {
                ImageLoader.with(this)
                        .load(filePath)
                        .transform(new FitCenter(), new RoundedCornersTransform(6.0F))
                        .into(coverView);
            }
            // The share list must exist before startExport, because onSuccess sets recyclerView's
            // alpha.
            setupShareList();
            startExport();
            exportDialog = new ConfirmDialog(this);
            // Confirming the dialog finishes the activity; onDestroy then cancels any export still
            // running.
            exportDialog.setConfirmListener(v -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    public final void startExport() {
        try {
            configureExport(canvasRatio, videoWidth, videoHeight);
            // configureExport leaves outputPath null when free storage is too small; clearing
            // exporting lets close and back finish the page directly.
            if (outputPath == null) {
                exporting = false;
                return;
            }
            ExportManager.getInstance().setCallBack2(new ExportCallBack() {
                @Override
                public void onStatusChange(int i) {
                    // Status 1 clears the flag and status 0 sets it; any other value leaves it
                    // unchanged.
                    if (i == 1) {
                        exporting = false;
                    } else if (i == 0) {
                        exporting = true;
                    }
                    Logger.log(TAG, "onStatusChange isExporting:" + exporting);
                }

                @Override
                public void onProgress(long percent) {
                    Logger.log(TAG, "onProgress isExporting:" + exporting + " progress:" + percent);
                    // Callbacks may arrive off the main thread, so view updates are posted to the
                    // UI thread.
                    runOnUiThread(() -> {
                        // percent is in tenths of a percent. For example, 537 gives a cover
                        // progress of 0.537 and the text "53%", because integer division drops the
                        // fraction.
                        coverView.setProgress(percent / 1000f);
                        String value = percent / 10 + "%";
                        progressText.setText(savingHint + value);
                        // While the cancel dialog is open, its text is rewritten with each
                        // progress value so it shows the current percentage.
                        if (exportDialog != null && exportDialog.isShowing()) {
                            String confirmContent = ResourceUtils.getFormattedString(R.string.export_cancel_dialog_content, value);
                            exportDialog.setContentText(confirmContent);
                        }
                    });
                }

                @Override
                public void onSuccess(long totalLength) {
                    Logger.log(TAG, "onSuccess length:" + totalLength);
                    // Cleared before the UI work so that a close pressed from now on finishes the
                    // page without asking.
                    exporting = false;
                    runOnUiThread(() -> {
                        reportClipStats();
                        progressText.setText(getString(R.string.export_share_tips));
                        // Raising alpha to 1 is the signal the share click listener checks, so
                        // this line is what enables sharing.
                        recyclerView.setAlpha(1);
                        homeButton.setVisibility(View.VISIBLE);
                        // Passes the finished file to ResultService with show_dialog set to false.
                        Intent intentService = new Intent(ExportShareActivity.this, ResultService.class);
                        intentService.putExtra("filePath", outputPath);
                        intentService.putExtra("show_dialog", false);
                        startService(intentService);
                        // An open cancel dialog has nothing left to cancel, so it is dismissed.
                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFail() {
                    exporting = false;
                    Logger.log(TAG, "onFail");
                    // The share list stays disabled, as there is no file to share.
                    runOnUiThread(() -> progressText.setText(getString(R.string.export_failed)));
                }
            });
            // The watermark setting is read from the timeline data source and set before
            // startExport2, so it applies to this run.
            boolean removeWatermarkProTrail = TimelineEditor.getInstance().getDataSource().isRemoveWatermarkProTrail();
            ExportManager.getInstance().setWatermarkReady(removeWatermarkProTrail);
            ExportManager.getInstance().startExport2();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setupShareList() {
        List<ShareTarget> shareItems = createShareItems();
        ShareAdapter adapter = new ShareAdapter(shareItems);
        recyclerView.setAdapter(adapter);
        // The first item gets a 14dp left inset and every item gets a 14dp right inset, giving
        // even spacing with margins at both ends.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = ScreenUtil.dpToPx(ExportShareActivity.this, 14f);
                }
                outRect.right = ScreenUtil.dpToPx(ExportShareActivity.this, 14f);
            }
        });
        // Clicks are ignored until onSuccess raises the list alpha to 1.
        adapter.setOnItemClickListener((OnItemClickListener) (adapter1, view, position) -> {
            // Share targets are disabled until the export has finished
            if (recyclerView.getAlpha() < 1.0f) {
                return;
            }
            ShareTarget target = adapter.getItem(position);
            String shareTitle = ResourceUtils.getString(R.string.share_to);
            // Type 6 is the "more" entry; it passes an empty package id and skips the install
            // check.
            if (target.getType() == 6) {
                reportShareChannel(target.getType());
                startActivity(ShareUtils.createVideoShareIntent(outputPath, "", shareTitle));
            } else {
                // A named app is targeted only if it is installed; otherwise its tips string is
                // shown as a toast and nothing is tracked.
                if (ShareUtils.isPackageInstalled(target.getPackageId())) {
                    reportShareChannel(target.getType());
                    startActivity(ShareUtils.createVideoShareIntent(outputPath, target.getPackageId(), shareTitle));
                } else {
                    SystemToast.showResWithDuration(this, target.getTipsResId(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds the five share entries in display order: more, YouTube, Instagram, WhatsApp,
     * Facebook. Each type code here matches a case in reportShareChannel.
     */
    public final List<ShareTarget> createShareItems() {
        List<ShareTarget> shareItems = new ArrayList<>(5);
        ShareTarget target = new ShareTarget(6);
        target.setIconResId(R.drawable.icon44_more_normal);
        target.setText(ResourceUtils.getString(R.string.more));
        target.setPackageId("");
        target.setTipsResId(R.string.videap_notice);
        shareItems.add(target);

        target = new ShareTarget(3);
        target.setIconResId(R.drawable.icon44_share_youtube_normal);
        target.setText(ResourceUtils.getString(R.string.youtube));
        target.setPackageId("com.google.android.youtube");
        target.setTipsResId(R.string.youtube_notice);
        shareItems.add(target);

        target = new ShareTarget(4);
        target.setIconResId(R.drawable.icon44_ins_normal);
        target.setText(ResourceUtils.getString(R.string.instagram));
        target.setPackageId("com.instagram.android");
        target.setTipsResId(R.string.ins_notices);
        shareItems.add(target);

        target = new ShareTarget(8);
        target.setIconResId(R.drawable.icon44_whatsapp_normal);
        target.setText(ResourceUtils.getString(R.string.what_app));
        target.setPackageId("com.whatsapp");
        target.setTipsResId(R.string.what_app_notice);
        shareItems.add(target);

        target = new ShareTarget(7);
        target.setIconResId(R.drawable.icon44_facebook_normal);
        target.setText(ResourceUtils.getString(R.string.facebook));
        target.setPackageId("com.facebook.katana");
        target.setTipsResId(R.string.face_book_notice);
        shareItems.add(target);
        return shareItems;
    }

    public Size computeSize(int canvasRatio, int videoSizeX, int videoSizeY) {
        Size resultSize = new Size();
        // Ratio codes not handled here fall through and return the Size as constructed.
        switch (canvasRatio) {
            case 0:
                // Keep the source aspect ratio with the shorter side at 720
                int w = videoSizeX;
                int h = videoSizeY;
                int note = 720;
                // Landscape example with 1920x1080: h becomes 720 and w becomes 1920*720/1080 =
                // 1280, which is even, and both values stay unchanged after alignTo16.
                if (w > h) {
                    h = note;
                    w = w * note / videoSizeY;
                    if ((w & 1) == 1) {
                        w = w - 1;
                    }
                } else {
                    w = note;
                    // Portrait example with 1080x2340: w becomes 720 and h becomes 2340*720/1080 =
                    // 1560, and alignTo16 then gives 1568.
                    h = h * note / videoSizeX;
                    // Odd results are made even, so the values passed to alignTo16 here are always
                    // even.
                    if ((h & 1) == 1) {
                        h = h - 1;
                    }
                }
                resultSize.set(alignTo16(w), alignTo16(h));
                break;
            case 1:
            case 5:
                resultSize.set(720, 720);
                break;
            case 3:
                resultSize.set(1280, 720);
                break;
            case 6:
                resultSize.set(896, 720);
                break;
            case 4:
                resultSize.set(720, 1280);
                break;
            case 2:
                resultSize.set(720, 896);
                break;
        }
        return resultSize;
    }

    /**
     * Rounds up to the next multiple of 16 when the remainder is above 2, for example 1560 % 16 =
     * 8 gives 1568. A remainder of 2 is trimmed down, for example 1282 gives 1280.
     */
    public final int alignTo16(int value) {
        int remainder = value % 16;
        if (remainder != 0) {
            if (remainder > 2) {
                value += 16;
                value = value - remainder;
            } else {
                value = value - 2;
            }
        }
        return value;
    }

    public final void configureExport(int canvasRatio, int videoSizeX, int videoSizeY) {
        VideoEncodePreference videoPreference = new VideoEncodePreference();
        videoPreference.setDecoderFourcc("H264");
        videoPreference.setmEnabled(true);
        videoPreference.setmFrameRate(30);
        if ((videoPreference.getmHeight() & 1) == 1) videoPreference.setmHeight(videoPreference.getmHeight() - 1);
        if ((videoPreference.getmWidth() & 1) == 1) videoPreference.setmWidth(videoPreference.getmWidth() - 1);
        // This same key frame interval value is later passed to estimateFileSize.
        videoPreference.setmKeyFrameInteval(10240000);
        // The computed size overrides any width or height set on the preference above.
        Size exportSize = computeSize(canvasRatio, videoSizeX, videoSizeY);
        videoPreference.setmWidth(exportSize.mWidth);
        videoPreference.setmHeight(exportSize.mHeight);

        AudioEncodePreference audioPreference = new AudioEncodePreference();
        audioPreference.setmChannels(2);
        audioPreference.setmSampleRete(44100);
        audioPreference.setDecoderFourcc("AAC ");
        audioPreference.setmEnabled(true);
        // To check export size
        long exportSizeInByte = ExportManager.getInstance().estimateFileSize(videoPreference.getmKeyFrameInteval());
        if (exportSizeInByte > StorageInfo.getFreeStorageBytes()) {
            Logger.log(TAG, ResourceUtils.getString(R.string.export_not_enough_rom));
            SystemToast.showResWithDuration(this, R.string.export_not_enough_rom, Toast.LENGTH_SHORT);
            return;
        }
        File exportDirFile = new File(StoragePaths.inScrnExportDir);
        FileUtils2.prepareDir(exportDirFile, false);
        // The timestamp keeps repeated exports from reusing the same file name.
        String fileName = "export_" + TimestampFormatter.formatTime(System.currentTimeMillis());
        if (!videoPreference.ismEnabled() && audioPreference.ismEnabled()) {
            outputPath = StoragePaths.inScrnExportDir + File.separator + fileName + ".mp3";
        } else {
            outputPath = StoragePaths.inScrnExportDir + File.separator + fileName + ".mp4";
        }
        // Prepares the manager only once, and sets the path and encode preferences after
        // preparation.
        if (!ExportManager.getInstance().isPrepared()) {
            ExportManager.getInstance().prepareExport();
        }
        ExportManager.getInstance().setExportPath2(outputPath);
        ExportManager.getInstance().setEncodePreference(videoPreference, audioPreference);
    }

    /**
     * Maps a share type to its analytics label; unknown types return without tracking anything.
     */
    public final void reportShareChannel(int type) {
        String channel = "";
        switch (type) {
            case 7:
                channel = "facebook";
                break;
            case 8:
                channel = "whats app";
                break;
            case 3:
                channel = "youtube";
                break;
            case 4:
                channel = "instagram";
                break;
            case 6:
                channel = "system";
                break;
            default:
                return;
        }
        ExportTrack.trackExportPage(channel);
    }

    /**
     * Runs on the UI thread after a successful export. An empty clip list sends neither success
     * event.
     */
    public final void reportClipStats() {
        int transitionCount = TimelineEditor.getInstance().getDataSource().getTransitionCount();
        List<Clip> clips = TimelineEditor.getInstance().getDataSource().getClips();
        if (clips.isEmpty()) {
            return;
        }
        int largeClipCount = 0;
        int filterClipCount = 0;
        int spedInClipCount = 0;
        int meteorClipCount = 0;
        // Null clips and clip types other than 2, 4, 5 and 7 are not counted.
        for (Clip clip : clips) {
            if (clip == null) {
                continue;
            }
            if (clip.getType() == 4) {
                spedInClipCount++;
            } else if (clip.getType() == 7) {
                meteorClipCount++;
            } else if (clip.getType() == 5) {
                filterClipCount++;
            } else if (clip.getType() == 2) {
                largeClipCount++;
            }
        }
        ExportTrack.trackMainExportSuccess(meteorClipCount, filterClipCount, transitionCount, spedInClipCount, largeClipCount);
        ExportTrack.trackExportSuccess();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                showExitDialog();
                break;
            case R.id.btn_into_home:
                ExportTrack.trackExportPage("home");
                MainActivity.launch(this);
                break;
        }
        // Called for every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * If no export is running the page closes; otherwise the confirm dialog opens, and the
     * isShowing check stops it from being shown twice.
     */
    public final void showExitDialog() {
        if (!exporting) {
            finish();
            return;
        }
        if (exportDialog != null && !exportDialog.isShowing()) {
            exportDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it follows the same exit rule as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause a running export while the page is in the background
        if (exporting) {
            // exporting is cleared while paused, so the exit rule treats a paused export as not
            // running.
            exporting = false;
            resumeExporting = true;
            ExportManager.getInstance().pauseExport2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (resumeExporting) {
                // Resumes only an export paused by onPause, and restores the flag so exiting asks
                // for confirmation again.
                ExportManager.getInstance().resumeExport2();
                exporting = true;
                resumeExporting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The callback is cleared first so that no progress or result callback touches views
            // after destruction; the export is then cancelled if still running, and the manager
            // released.
            ExportManager.getInstance().setCallBack2(null);
            if (ExportManager.getInstance().isExporting()) {
                ExportManager.getInstance().cancelExport2();
            }
            ExportManager.getInstance().release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra keys written here must match those read in initData.
     */
    public static void start(Context context, String filePath, int canvasRatio, int videoX, int videoY) {
        Intent intent = new Intent(context, ExportShareActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("canvas_ratio", canvasRatio);
        intent.putExtra("video_width", videoX);
        intent.putExtra("video_height", videoY);
        context.startActivity(intent);
    }

    /**
     * Binds each ShareTarget's icon and text to an item_share row; click handling is set in
     * setupShareList.
     */
    public class ShareAdapter extends BaseQuickAdapter<ShareTarget, BaseViewHolder> {

        public ShareAdapter(List<ShareTarget> data) {
            super(R.layout.item_share, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ShareTarget item) {
            helper.setImageResource(R.id.icon, item.getIconResId());
            helper.setText(R.id.text, item.getText());
        }
    }
}
