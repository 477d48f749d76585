/*
 * Shows and edits the screen recorder settings kept in the SettingsStore singleton. initView finds
 * the row labels and routes the row clicks to onClick. Each option opens a SettingsListDialog of
 * value/label pairs. In most dialogs, choosing an item sends a tracking event, saves the value in
 * the store and copies the label into the row. initData fills every label from the store, and
 * onResume checks the microphone and overlay permissions again so that the audio and countdown
 * labels follow them. Choosing an audio source other than mute may first request RECORD_AUDIO; the
 * choice waits in pendingAudioSource until onRequestPermissionsResult applies it.
 */
package com.cydalin.screen.recorder.module.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BasePresenter;
import d.h.g.a.dialog.PermissionRationaleDialog;
import d.h.g.a.dialog.SettingsListDialog;
import app.settings.SettingsStore;
import app.settings.model.AudioSource;
import app.settings.model.Resolution;
import app.track.events.SettingTrack;
import app.track.support.FeatureFlags;
import app.util.FeedbackMailer;
import app.util.OverlayPermission;
import app.util.SystemUtils;
import app.main.module.recorder.util.permission.CompatibilityChecker;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseMvpActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Row labels. initData fills them and the dialog listeners update them; onResume also
     * refreshes tvRecordAudio and tvCountdown.
     */
    public TextView tvRecordAudio;
    public TextView tvVideoOrientation;
    public TextView tvResolution;
    public TextView tvFps;
    public TextView tvQuality;
    public TextView tvSavePath;
    public CompoundButton switchWatermark;
    public TextView tvCountdown;
    public TextView tvAppVersion;

    @Override
    public void initView() {
        tvRecordAudio = findViewById(R.id.tv_record_audio);
        tvVideoOrientation = findViewById(R.id.tv_video_orientation);
        tvResolution = findViewById(R.id.tv_resolution);
        tvFps = findViewById(R.id.tv_fps);
        tvQuality = findViewById(R.id.tv_quality);
        tvSavePath = findViewById(R.id.tv_save_path);
        switchWatermark = findViewById(R.id.switch_watermark);
        tvCountdown = findViewById(R.id.tv_countdown);
        TextView tvLanguage = findViewById(R.id.tv_language);
        tvAppVersion = findViewById(R.id.tv_app_version);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_record_audio).setOnClickListener(this);
        findViewById(R.id.ll_video_orientation).setOnClickListener(this);
        findViewById(R.id.ll_resolution).setOnClickListener(this);
        findViewById(R.id.ll_fps).setOnClickListener(this);
        findViewById(R.id.ll_quality).setOnClickListener(this);
        findViewById(R.id.ll_watermark).setOnClickListener(this);
        findViewById(R.id.ll_countdown).setOnClickListener(this);
        findViewById(R.id.ll_language).setOnClickListener(this);

        findViewById(R.id.tv_question).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);

        // initData detaches this same listener instance and attaches it again around its own
        // setChecked call.
        switchWatermark.setOnCheckedChangeListener(watermarkListener);
    }

    /**
     * Maps a countdown in seconds to a tracking key. Values other than 0, 3, 5 and 10 return
     * without sending anything; for example, 7 sends no event.
     */
    public final void trackCountdown(int countdown) {
        String key;
        switch (countdown) {
            case 0:
                key = "countdown_off";
                break;
            case 3:
                key = "countdown_3s";
                break;
            case 5:
                key = "countdown_5s";
                break;
            case 10:
                key = "countdown_10s";
                break;
            default:
                return;
        }
        SettingTrack.trackSettingPage(key);
    }

    /**
     * Uses the same pattern for frame rates: 0 sends fps_auto and 30 sends fps_30. A rate not
     * offered in showFpsDialog, such as 45, is not tracked.
     */
    public final void trackFps(int fps) {
        String key;
        switch (fps) {
            case 0:
                key = "fps_auto";
                break;
            case 15:
                key = "fps_15";
                break;
            case 20:
                key = "fps_20";
                break;
            case 25:
                key = "fps_25";
                break;
            case 30:
                key = "fps_30";
                break;
            case 40:
                key = "fps_40";
                break;
            case 50:
                key = "fps_50";
                break;
            case 60:
                key = "fps_60";
                break;
            default:
                return;
        }
        SettingTrack.trackSettingPage(key);
    }

    /**
     * The value goes through Resolution.fromValue, so only FHD, HD, SD and FLUENT produce a key.
     * AUTO and any other result reach default and send nothing.
     */
    public final void trackResolution(int resolution) {
        String key;
        switch (Resolution.fromValue(resolution)) {
            case FHD:
                key = "resolution_1080";
                break;
            case HD:
                key = "resolution_720";
                break;
            case SD:
                key = "resolution_480";
                break;
            case FLUENT:
                key = "resolution_360";
                break;
            default:
                return;
        }
        SettingTrack.trackSettingPage(key);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_watermark:
                // Toggling the switch fires watermarkListener, which saves and tracks the new
                // state. A tap on the row and a tap on the switch therefore end in the same code.
                switchWatermark.setChecked(!switchWatermark.isChecked());
                break;
            case R.id.ll_countdown:
                // Without overlay permission the tap does nothing. initData and onResume show Off
                // for that case.
                if (OverlayPermission.hasPermission(this)) {
                    showCountdownDialog();
                }
                break;
            case R.id.ll_record_audio:
                showAudioSourceDialog();
                break;
            case R.id.ll_video_orientation:
                showOrientationDialog();
                break;
            case R.id.ll_resolution:
                showResolutionDialog();
                break;
            case R.id.ll_fps:
                showFpsDialog();
                break;
            case R.id.ll_quality:
                showQualityDialog();
                break;

            case R.id.tv_question:
                SettingTrack.trackSettingPage("common_problem");
                // FAQActivity loads and shows its questions by itself, so nothing is passed in the
                // intent.
                startActivity(new Intent(this, FAQActivity.class));
                break;
            case R.id.tv_feedback:
                SettingTrack.trackSettingPage("feedback");
                FeedbackMailer.sendFeedbackEmail(getApplicationContext());
                break;
            case R.id.tv_about_us:
                openUrl(getString(R.string.settings_about_us_url));
                break;
            case R.id.tv_privacy_policy:
                openUrl(getString(R.string.settings_privacy_url));
                break;
        }

        // Runs after every branch, including ids with no case, so each click on a registered view
        // is reported.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The audio source chosen in the dialog, as a value and label pair. It is kept so that
     * onRequestPermissionsResult can apply it once RECORD_AUDIO has been granted.
     */
    public Pair<Integer, String> pendingAudioSource;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a pending choice so it survives if the activity is recreated before the permission
        // result arrives, for example after a configuration change.
        if (pendingAudioSource != null) {
            outState.putInt("pending_audio_source", pendingAudioSource.first);
            outState.putString("pending_audio_label", pendingAudioSource.second);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pair only when onSaveInstanceState wrote it; otherwise pendingAudioSource
        // stays null.
        if (savedInstanceState.containsKey("pending_audio_source")) {
            pendingAudioSource = Pair.create(savedInstanceState.getInt("pending_audio_source"),
                    savedInstanceState.getString("pending_audio_label"));
        }
    }

    public CompoundButton.OnCheckedChangeListener watermarkListener = (buttonView, isChecked) -> {
        // Sends the tracking event only when the watermark is turned off. Turning it on just saves
        // the new state.
        if (!isChecked) {
            SettingTrack.trackSettingPage("watermark");
        }

        SettingsStore.getInstance().setWatermarkEnabled(isChecked);

        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1000 is the request code used in applyAudioSource, so only that microphone request is
        // handled here.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Saves and shows the pending choice as it is, without the canRecordAudio fallback
                // that applyAudioSource applies.
                SettingsStore.getInstance().setAudioSource(pendingAudioSource.first);
                tvRecordAudio.setText(pendingAudioSource.second);
            } else {
                // When the request is denied and Android would not show its own rationale, for
                // example after the user chose not to be asked again, an in-app dialog shows the
                // rationale text instead. On any denial the stored audio source stays unchanged.
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(this);
                    dialog.setMessage(getString(R.string.permission_rationale));
                    dialog.show();
                }
            }
        }
    }

    /**
     * 当录音权限被关闭后，需要恢复到 Mute，界面也要停留在 mute 上
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Returns early while the label is still null, so the permission sync runs only after
            // initView has found the view.
            if (tvRecordAudio == null) {
                return;
            }
            // If microphone permission has been revoked, the stored source is forced to mute
            // unless the store already reports no source. The label shows Mute in both cases.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!SettingsStore.getInstance().hasNoAudioSource()) {
                    SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MUTE.getValue());
                }
                tvRecordAudio.setText(R.string.audio_source_mute);
            } else {
                // If the permission is granted but no source has been chosen yet, the microphone
                // becomes the default.
                if (SettingsStore.getInstance().getAudioSource() == AudioSource.FROM_NONE.getValue()) {
                    SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MIC.getValue());
                    tvRecordAudio.setText(R.string.audio_source_mic);
                }
            }

            if (tvCountdown == null) {
                return;
            }
            // Shows Off whenever overlay permission is missing, even if a value is stored: a
            // stored 5 shows Off without the permission and 5s with it.
            if (!OverlayPermission.hasPermission(this) || SettingsStore.getInstance().getCountdown() == 0) {
                tvCountdown.setText(R.string.off);
            } else {
                tvCountdown.setText(SettingsStore.getInstance().getCountdown() + "s");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        refreshAudioSourceText();

        // Orientation values match showOrientationDialog: 1 is Landscape, 2 is Portrait and any
        // other value is Auto.
        if (SettingsStore.getInstance().getOrientation() == 1) {
            tvVideoOrientation.setText("Landscape");
        } else if (SettingsStore.getInstance().getOrientation() == 2) {
            tvVideoOrientation.setText("Portrait");
        } else {
            tvVideoOrientation.setText("Auto");
        }

        // Any value that fromValue does not map to one of the four named resolutions is shown as
        // Auto.
        switch (Resolution.fromValue(SettingsStore.getInstance().getResolution())) {
            case FLUENT:
                tvResolution.setText("360p");
                break;
            case SD:
                tvResolution.setText("480p");
                break;
            case HD:
                tvResolution.setText("720p");
                break;
            case FHD:
                tvResolution.setText("1080p");
                break;
            default:
                tvResolution.setText("Auto");
                break;
        }

        // A positive rate uses the same label format as the dialog, so 30 becomes "30fps"; 0 or
        // less shows Auto.
        if (SettingsStore.getInstance().getFps() > 0) {
            tvFps.setText(SettingsStore.getInstance().getFps() + "fps");
        } else {
            tvFps.setText("Auto");
        }

        // Bitrate follows the same rule with an Mbps suffix: 8 becomes "8Mbps" and 0 shows Auto.
        if (SettingsStore.getInstance().getBitrate() > 0) {
            tvQuality.setText(SettingsStore.getInstance().getBitrate() + "Mbps");
        } else {
            tvQuality.setText("Auto");
        }

        if (!OverlayPermission.hasPermission(this) || SettingsStore.getInstance().getCountdown() == 0) {
            tvCountdown.setText(R.string.off);
        } else {
            tvCountdown.setText(SettingsStore.getInstance().getCountdown() + "s");
        }

        // Detaching the listener first stops the setChecked call below from saving the value again
        // and from sending a watermark tracking event.
        switchWatermark.setOnCheckedChangeListener(null);
        switchWatermark.setChecked(SettingsStore.getInstance().isWatermarkEnabled());
        switchWatermark.setOnCheckedChangeListener(watermarkListener);

        tvSavePath.setText(SettingsStore.getInstance().getSaveDirectory());

        tvAppVersion.setText(getString(R.string.setup_version, getVersionName()));

        // Observes with this activity as the lifecycle owner. Each permission-change event reads
        // the stored audio source into the label again; the event's string payload is not used.
        LiveEventBus.get("event_permission_changed", String.class).observe(this,
                data -> {
                    refreshAudioSourceText();
        });
    }

    /**
     * When FeatureFlags reports debug mode, the version row gets a longer version string.
     */
    public final String getVersionName() {
        return FeatureFlags.isDebugMode() ? "1.1.0.69" : "1.1.0";
    }

    /**
     * Offers mute and microphone everywhere; the two internal-audio options appear only on Android
     * 10 (API 29) and later.
     */
    public final void showAudioSourceDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Pair.create(AudioSource.FROM_MUTE.getValue(), getString(R.string.audio_source_mute)));
        actions.add(Pair.create(AudioSource.FROM_MIC.getValue(), getString(R.string.audio_source_mic)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            actions.add(Pair.create(AudioSource.FROM_INTERNAL.getValue(), getString(R.string.audio_source_internal)));
            actions.add(Pair.create(AudioSource.FROM_INTERNAL_AND_MIC.getValue(), getString(R.string.audio_source_internal_mic)));
        }

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            trackAudioSource((Integer) item.first);
            // Stored before applyAudioSource runs, because that call may end in a permission
            // request whose result is read from this field.
            pendingAudioSource = item;
            applyAudioSource(item);
        });
        dialog.setTitleText(getString(R.string.audio_source));
        dialog.selectItemByValue(SettingsStore.getInstance().getAudioSource());
        dialog.show();
    }

    /**
     * Bitrate choices in Mbps, where 0 means Auto. The chosen value is saved directly and its
     * label copied into the row.
     */
    public final void showQualityDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Pair.create(0, "Auto"));
        actions.add(Pair.create(12, "12Mbps"));
        actions.add(Pair.create(10, "10Mbps"));
        actions.add(Pair.create(8, "8Mbps"));
        actions.add(Pair.create(6, "6Mbps"));
        actions.add(Pair.create(4, "4Mbps"));
        actions.add(Pair.create(2, "2Mbps"));
        actions.add(Pair.create(1, "1Mbps"));

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            trackQuality((Integer) item.first);
            SettingsStore.getInstance().setBitrate((Integer) item.first);
            tvQuality.setText((CharSequence) item.second);
        });
        dialog.setTitleText("Quality");
        dialog.setSubtitleText("higher quality means larger size");

        dialog.selectItemByValue(SettingsStore.getInstance().getBitrate());
        dialog.show();
    }

    /**
     * Keys exist only for the values offered in showQualityDialog: 8 sends quality_8, while 3
     * sends nothing.
     */
    public final void trackQuality(int quality) {
        String key;
        switch (quality) {
            case 0:
                key = "quality_auto";
                break;
            case 1:
                key = "quality_1";
                break;
            case 2:
                key = "quality_2";
                break;
            case 4:
                key = "quality_4";
                break;
            case 6:
                key = "quality_6";
                break;
            case 8:
                key = "quality_8";
                break;
            case 10:
                key = "quality_10";
                break;
            case 12:
                key = "quality_12";
                break;
            default:
                return;
        }
        SettingTrack.trackSettingPage(key);
    }

    /**
     * Countdown choices in seconds, where 0 means Off. onClick opens this dialog only when overlay
     * permission is granted.
     */
    public final void showCountdownDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Pair.create(0, getString(R.string.off)));
        actions.add(Pair.create(3, "3s"));
        actions.add(Pair.create(5, "5s"));
        actions.add(Pair.create(10, "10s"));

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            trackCountdown((Integer) item.first);
            SettingsStore.getInstance().setCountdown((Integer) item.first);
            tvCountdown.setText((CharSequence) item.second);
        });
        dialog.setTitleText(getString(R.string.countdown));

        dialog.selectItemByValue(SettingsStore.getInstance().getCountdown());
        dialog.show();
    }

    /**
     * Frame rate choices where 0 means Auto. The value is saved as it is, and initData shows any
     * positive rate as "<n>fps".
     */
    public final void showFpsDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Pair.create(0, "Auto"));
        actions.add(Pair.create(60, "60fps"));
        actions.add(Pair.create(50, "50fps"));
        actions.add(Pair.create(40, "40fps"));
        actions.add(Pair.create(30, "30fps"));
        actions.add(Pair.create(25, "25fps"));
        actions.add(Pair.create(20, "20fps"));
        actions.add(Pair.create(15, "15fps"));

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            trackFps((Integer) item.first);
            SettingsStore.getInstance().setFps((Integer) item.first);
            tvFps.setText((CharSequence) item.second);
        });
        dialog.setTitleText("FPS");
        dialog.setSubtitleText("the higher the value, the smoother the video and the more cpu usage");

        dialog.selectItemByValue(SettingsStore.getInstance().getFps());
        dialog.show();
    }

    /**
     * The pairs come from Resolution.toPair, so the values that reach trackResolution and
     * setResolution are the ones the enum defines.
     */
    public final void showResolutionDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Resolution.AUTO.toPair());
        actions.add(Resolution.FHD.toPair());
        actions.add(Resolution.HD.toPair());
        actions.add(Resolution.SD.toPair());
        actions.add(Resolution.FLUENT.toPair());

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            trackResolution((Integer) item.first);
            SettingsStore.getInstance().setResolution((Integer) item.first);
            tvResolution.setText((CharSequence) item.second);
        });
        dialog.setTitleText(getString(R.string.resolution));

        dialog.selectItemByValue(SettingsStore.getInstance().getResolution());
        dialog.show();
    }

    /**
     * Uses the same orientation values 0, 1 and 2 that initData reads. Unlike the other dialogs,
     * this one sends no tracking event.
     */
    public final void showOrientationDialog() {
        List<Pair<Integer, String>> actions = new ArrayList<>();
        actions.add(Pair.create(0, "Auto"));
        actions.add(Pair.create(1, "Landscape"));
        actions.add(Pair.create(2, "Portrait"));

        SettingsListDialog dialog = new SettingsListDialog(this);
        dialog.setItems(actions);
        dialog.setOnItemSelectedListener((position, item) -> {
            SettingsStore.getInstance().setOrientation((Integer) item.first);
            tvVideoOrientation.setText((CharSequence) item.second);
        });
        dialog.setTitleText(getString(R.string.video_orientation));

        dialog.selectItemByValue(SettingsStore.getInstance().getOrientation());
        dialog.show();
    }

    /**
     * Any source other than microphone, internal or internal plus microphone, including mute and
     * none, is shown as Mute.
     */
    public final void refreshAudioSourceText() {
        switch (AudioSource.fromValue(SettingsStore.getInstance().getAudioSource())) {
            case FROM_MIC:
                tvRecordAudio.setText(R.string.audio_source_mic);
                break;
            case FROM_INTERNAL:
                tvRecordAudio.setText(R.string.audio_source_internal);
                break;
            case FROM_INTERNAL_AND_MIC:
                tvRecordAudio.setText(R.string.audio_source_internal_mic);
                break;
            default:
                tvRecordAudio.setText(R.string.audio_source_mute);
                break;
        }
    }

    /**
     * Values that map to no named source, such as FROM_NONE, return without sending an event.
     */
    public final void trackAudioSource(int source) {
        String key;
        switch (AudioSource.fromValue(source)) {
            case FROM_MUTE:
                key = "audio_mute";
                break;
            case FROM_MIC:
                key = "audio_microphone";
                break;
            case FROM_INTERNAL:
                key = "audio_internal";
                break;
            case FROM_INTERNAL_AND_MIC:
                key = "audio_internal_microphone";
                break;
            default:
                return;
        }
        SettingTrack.trackSettingPage(key);
    }

    public final void applyAudioSource(Pair<Integer, String> item) {
        // A non-mute source without RECORD_AUDIO only starts the permission request, with code
        // 1000, and saves nothing; onRequestPermissionsResult finishes the change. Mute never
        // needs the permission.
        if (item.first != AudioSource.FROM_MUTE.getValue() && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
        } else {
            // When CompatibilityChecker asks for an audio check and SystemUtils reports that
            // recording is not possible right now, mute is saved and shown instead of the chosen
            // source.
            if (CompatibilityChecker.requiresAudioCheck() && !SystemUtils.canRecordAudio(this)) {
                // 当前无法录音时回退到 Mute
                SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MUTE.getValue());
                tvRecordAudio.setText(getString(R.string.audio_source_mute));
            } else {
                SettingsStore.getInstance().setAudioSource(item.first);
                tvRecordAudio.setText(item.second);
            }
        }
    }

    public final void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // Without a browser, a toast is shown instead of starting an activity that nothing can
        // handle.
        if (hasBrowser(this)) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the package manager for activities that handle a browsable VIEW intent with an http
     * URI. A null or empty result counts as no browser.
     */
    public final boolean hasBrowser(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("http://"));
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(browserIntent, 32);
        return resolvedActivityList == null ? false : resolvedActivityList.size() > 0;
    }
}
