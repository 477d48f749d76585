/*
 * Shows a guide screen for overlay (floating window) permission, then sends the user on to the
 * home screen or to a storage permission guide. The confirm button opens the system overlay
 * permission page, or moves on at once if permission is already granted. The close button and the
 * back key skip straight ahead. A flag set when the permission page opens makes onRestart continue
 * the flow once the user comes back.
 */
package com.cydalin.screen.recorder.module.home;

import android.Manifest;
import android.widget.CheckBox;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.record.PermissionGuideActivity;

import app.core.common.mvp.BasePresenter;
import app.ui.MmkvPrefs;
import app.ui.ResourceUtils;
import app.track.events.HomeTrack;
import app.util.ConfigPrefs;
import app.util.OverlayPermission;
import app.util.SystemUtils;

/**
 * 悬浮窗权限申请
 */
public class FloatViewGuideActivity extends BaseMvpActivity {

    public CheckBox askAgainCheckBox;
    /**
     * Set only after the overlay permission page has been requested. onRestart reads it, so coming
     * back from that page continues to navigateNext whether or not permission was granted.
     */
    public boolean waitingForOverlayPermission = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_float_view_guide;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            navigateNext();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            requestOverlayPermission();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        HomeTrack.trackAuthorization(this, "floating_window");

        askAgainCheckBox = findViewById(R.id.ckb_ask_again);
        askAgainCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The value is stored inverted: ticking the box saves false under if_ask_again, and
            // unticking it saves true.
            MmkvPrefs.putBoolean("if_ask_again", !isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        navigateNext();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (waitingForOverlayPermission) {
            // 从悬浮窗授权页面返回后继续跳转
            navigateNext();
        }
    }

    public final void navigateNext() {
        boolean firstOpened = ConfigPrefs.getConfigBoolean(this, "is_first_open", true);
        // is_first_open defaults to true and MainActivity clears it on its first launch, so only
        // later runs without storage permission are sent to the permission guide.
        if (firstOpened || SystemUtils.hasStoragePermission(this)) {
            MainActivity.launch(this);
        } else {
            PermissionGuideActivity.start(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, ResourceUtils.getString(R.string.read_write_permission_tips), true);
        }
        // This runs on both branches, so the guide never stays on the back stack.
        finish();
    }

    public final void requestOverlayPermission() {
        if (!OverlayPermission.hasPermission(this)) {
            OverlayPermission.requestPermission(this);
            waitingForOverlayPermission = true;
        } else {
            navigateNext();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

}
