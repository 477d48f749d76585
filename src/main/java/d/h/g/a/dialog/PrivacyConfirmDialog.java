/*
 * Shows a single-button acknowledgement dialog. Tapping OK runs confirmListener if it is set, then
 * dismisses and reports the click.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

public class PrivacyConfirmDialog extends Dialog {
    /**
     * Assigned directly by the caller, since there is no setter. When it is null, OK only closes
     * the dialog.
     */
    public View.OnClickListener confirmListener;

    public PrivacyConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_confirm);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
