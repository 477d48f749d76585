/*
 * Shows a full-screen splash and then sends the user on to one screen. First-time users must
 * accept a privacy dialog. Returning users wait two seconds. Both paths end in routeAfterSplash,
 * which picks the overlay guide, the storage-permission guide or the main screen, and then closes
 * the splash. The back key and onBackPressed are both swallowed, so the user cannot leave during
 * the dialog or the delay.
 */
package com.cydalin.screen.recorder.module;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.FloatViewGuideActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.record.PermissionGuideActivity;

import app.core.common.mvp.BasePresenter;
import app.ui.MmkvPrefs;
import app.ui.ResourceUtils;
import d.h.g.a.dialog.PrivacyDialog;
import app.track.events.HomeTrack;
import app.util.ConfigPrefs;
import app.util.OverlayPermission;
import app.util.SystemUtils;

public class SplashActivity extends BaseMvpActivity {

    /**
     * Static entry used by the dialog listener; it only calls routeAfterSplash on the given
     * activity.
     */
    public static void goToNextScreen(SplashActivity activity) {
        activity.routeAfterSplash();
    }

    @Override
    public boolean initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Returns false when the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT and true otherwise,
        // after the window is already set to no title and fullscreen.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public BasePresenter createPresenter() {
        // The splash has no presenter.
        return null;
    }

    @Override
    public void initView() {
        HomeTrack.trackAuthorization(this, "open_screen");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the routing step cannot be skipped; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initData() {
        // The flag defaults to true, so a first run with nothing stored shows the dialog. Only
        // onContinue clears it.
        boolean isNewUser = ConfigPrefs.getConfigBoolean(this, "is_new_user", true);
        if (isNewUser) {
            showPrivacyDialog();
        } else {
            // The plain Handler uses the current thread's looper, so routing runs on the main
            // thread after 2000 ms.
            new Handler().postDelayed(this::routeAfterSplash, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // Don't handle back event.
    }

    public final void showPrivacyDialog() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        PrivacyDialog.PrivacyActionListener listener = new PrivacyDialog.PrivacyActionListener() {
            @Override
            public void onPrivacyLinkClick() {
                SystemUtils.openUrl(SplashActivity.this, getString(R.string.settings_privacy_url));
            }

            @Override
            public void onAgreementLinkClick() {
                SystemUtils.openUrl(SplashActivity.this, getString(R.string.settings_agreement_url));
            }

            @Override
            public void onCancel() {
                // Declining finishes the activity and ends the whole process. is_new_user stays
                // true, so the dialog shows again on the next launch.
                HomeTrack.trackPrivacyClick("exit");
                finish();
                System.exit(0);
            }

            @Override
            public void onContinue() {
                HomeTrack.trackPrivacyClick("continue");
                // The flag is saved before routing, so the next launch takes the two-second path
                // instead of the dialog.
                ConfigPrefs.setConfigBoolean(SplashActivity.this, "is_new_user", false);
                goToNextScreen(SplashActivity.this);
            }
        };
        dialog.setListener(listener);
        dialog.show();
    }

    public final void routeAfterSplash() {
        // The overlay guide comes first. It shows when overlay permission is missing and
        // "if_ask_again" is not stored as false; an absent value counts as true.
        if (!OverlayPermission.hasPermission(this) && MmkvPrefs.getBoolean("if_ask_again", true)) {
            startActivity(new Intent(this, FloatViewGuideActivity.class));
        } else if (!ConfigPrefs.getConfigBoolean(this, "is_first_open", true) && !SystemUtils.hasStoragePermission(this)) {
            PermissionGuideActivity.start(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    ResourceUtils.getString(R.string.read_write_permission_tips),
                    true);
        } else {
            MainActivity.launch(this);
        }
        // Each branch ends here, so the splash does not stay in the back stack behind the next
        // screen.
        finish();
    }
}
