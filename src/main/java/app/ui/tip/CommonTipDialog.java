/*
 * A one-message tip dialog. Its constructor sets the layout, keeps the message TextView, and wires
 * the confirm button to dismiss the dialog and then report the click through
 * SensorsDataAutoTrackHelper. initViews is final, so a subclass cannot override this method that
 * the constructor calls. setTipText does nothing when no message view was found.
 */
package app.ui.tip;

import android.content.Context;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

/**
 * 提示框
 */
public class CommonTipDialog extends BaseDialog {

    public TextView tipText;

    public CommonTipDialog(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_common_tip);
        tipText = findViewById(R.id.tv_resource_tip);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setTipText(String tip) {
        if(tipText != null) {
            tipText.setText(tip);
        }
    }

}
