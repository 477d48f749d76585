/*
 * Requests the runtime permissions passed in by start, then moves on to MainActivity once all of
 * them are granted. initData registers the multiple-permission launcher, reads the permissions,
 * description and exit flag from the intent, fills in the description and requests at once. The
 * confirm button from initView requests again. Results arrive in onActivityResult, which either
 * opens the main screen or shows a rationale dialog when a permission can no longer be asked for.
 * With exitOnDenied set, back presses while anything is missing need a second press within 2
 * seconds, which then calls PlaybackHolder.finishAll.
 */
package com.cydalin.screen.recorder.module.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;

import app.base.PlaybackHolder;
import app.core.common.mvp.BasePresenter;
import app.ui.CustomToast;
import d.h.g.a.dialog.PermissionRationaleDialog;
import app.track.events.HomeTrack;

import java.util.Map;

public class PermissionGuideActivity extends BaseMvpActivity implements ActivityResultCallback<Map<String, Boolean>> {

    /**
     * The extras use the same keys that initData reads back. Unlike DeleteActivity.start, no
     * FLAG_ACTIVITY_NEW_TASK is added here.
     */
    public static void start(Context context, String[] permissions, String description, boolean exitOnDenied) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        intent.putExtra("extra_permissions", permissions);
        intent.putExtra("extra_description", description);
        intent.putExtra("extra_exit_on_denied", exitOnDenied);
        context.startActivity(intent);
    }

    public TextView descriptionView;

    public String[] permissions;
    public String description;
    public boolean exitOnDenied = false;

    /**
     * Time in System.currentTimeMillis milliseconds of the back press that last showed the exit
     * toast. It is zero until the first such press.
     */
    public long lastBackPressTime;

    // 新版 ActivityResult API
    public ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission_guide;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        HomeTrack.trackAuthorization(this, "media_window");

        descriptionView = findViewById(R.id.tv_desc);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            requestPermissions();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onBackPressed() {
        // Without exitOnDenied, back closes this screen normally even when permissions are still
        // missing.
        if (!exitOnDenied) {
            super.onBackPressed();
            return;
        }

        boolean hasPermissionDenied = false;
        // permissions is read directly here, so with exitOnDenied set the intent must have carried
        // a non-null array.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDenied = true;
                break;
            }
        }

        if (hasPermissionDenied) {
            // Worked example: a first press at t=10000 with lastBackPressTime 0 gives 10000 >
            // 2000, so the toast shows and 10000 is stored. A second press at t=11500 gives 1500,
            // which is not above 2000, so finishAll runs.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                CustomToast.showMessage(this, R.string.exit_app);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                PlaybackHolder.getInstance().finishAll();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the launcher's callback registration so it is not kept past this activity's
        // life.
        if (permissionLauncher != null) {
            permissionLauncher.unregister();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through onBackPressed and consumed, so the double-press
        // exit rule also applies to key events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData() {

        // 初始化 ActivityResult 启动器
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this);
        Intent intent = getIntent();
        if (intent != null) {
            permissions = intent.getStringArrayExtra("extra_permissions");
            description = intent.getStringExtra("extra_description");
            exitOnDenied = intent.getBooleanExtra("extra_exit_on_denied", false);
        }
        // INVISIBLE rather than GONE keeps the description's space in the layout when there is no
        // text.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.INVISIBLE);
        }
        // Requests as soon as the screen opens. After a denial, the confirm button repeats the
        // same call.
        requestPermissions();
    }

    public final void requestPermissions() {

        // A missing or empty permission list crashes the activity rather than leaving the user on
        // a screen with nothing to request.
        if (permissions == null || permissions.length == 0) {
            throw new RuntimeException("The incoming permissions parameter cannot be empty");
        }
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // When every permission is already granted, the system request is skipped and the screen
        // goes straight on to the main screen.
        if (!granted) {
            permissionLauncher.launch(permissions);
        } else {
            // 权限已授予，直接跳转到主页
            MainActivity.launch(this);
            finish();
        }
    }

    public final void showRationaleDialog() {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog(this);
        dialog.setMessage(getString(R.string.permission_rationale));
        dialog.show();
    }

    @Override
    public void onActivityResult(Map<String, Boolean> permissionsResult) {
        // An empty result map is ignored, leaving the user here to press confirm again.
        if (permissionsResult == null || permissionsResult.isEmpty()) {
            return;
        }

        boolean allPermissionsGranted = true;

        for (Boolean granted : permissionsResult.values()) {
            if (!granted) {
                allPermissionsGranted = false;
                break;
            }
        }

        if (!allPermissionsGranted) {
            // shouldShowRequestPermissionRationale returns false for a permission the user chose
            // not to be asked about again, and also for one already granted. Either case among the
            // requested permissions leads to the rationale dialog, even on a partial grant.
            boolean allPermissionsShowRationale = true;
            for (int i = 0; i < permissions.length; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    allPermissionsShowRationale = false;
                    break;
                }
            }
            // When every requested permission still allows a rationale, nothing else is shown and
            // the user can retry with confirm.
            if (!allPermissionsShowRationale) {
                // 存在不再询问的权限时，弹出权限说明
                showRationaleDialog();
            }
        } else {
            MainActivity.launch(this);
            finish();
        }
    }

}
