/*
 * Shows a two-button confirmation dialog. The caller sets the message and optional confirm and
 * cancel listeners through chainable setters before the dialog is shown. onCreate inflates the
 * layout, copies the stored message into the content view and wires both buttons. Either button
 * dismisses first, then runs its listener if one is set, then reports the click to the auto-track
 * helper.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

// 二次确认弹窗
public class ConfirmDialog extends Dialog {
    public TextView contentView;
    public TextView cancelButton;
    public TextView confirmButton;
    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;
    public String message;

    /**
     * Applies the CustomDialog theme to the dialog window.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        contentView = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        // message is read only here, so setMessage must be called before the dialog is first
        // created; after creation, use setContentText to change the shown text.
        contentView.setText(message);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Writes straight to the view. Before onCreate, contentView is null, so the call does nothing,
     * and it never updates the stored message.
     */
    public void setContentText(String contentText) {
        if (contentView != null) {
            contentView.setText(contentText);
        }
    }

    public ConfirmDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
