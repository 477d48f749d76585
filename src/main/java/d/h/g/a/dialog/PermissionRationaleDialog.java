/*
 * Explains why a permission is needed and offers two exits. Cancel calls the stored cancel
 * listener and then dismisses. The settings button opens this app's system details page and then
 * dismisses. Back and outside taps are disabled, so these two buttons are the only ways to close
 * the dialog.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.ui.ScreenUtil;

/**
 * 权限解释
 * */
public class PermissionRationaleDialog extends Dialog {
    public TextView contentView;
    public TextView cancelButton;
    public TextView settingsButton;
    public String message;
    public DialogInterface.OnCancelListener cancelListener;

    public PermissionRationaleDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_rationale);
        ScreenUtil.clearNavigationBarLight(getWindow());
        contentView = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        settingsButton = findViewById(R.id.btn_setting);
        contentView.setText(message);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel(PermissionRationaleDialog.this);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        settingsButton.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI carrying this app's package name makes the details settings screen
            // open on this app's own page.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            getContext().startActivity(intent);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The override only stores the listener and does not pass it to Dialog. As a result, it is
     * invoked only from the cancel button click.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Works before or after creation: the stored message feeds onCreate, and a view that already
     * exists is updated at once.
     */
    public void setMessage(String message) {
        this.message = message;
        if (contentView != null) {
            contentView.setText(message);
        }
    }
}
