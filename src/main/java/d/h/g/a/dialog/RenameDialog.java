/*
 * Dialog for entering a new name, prefilled with the name given to setName and with the cursor
 * placed at its end. Confirm trims the input: empty text shows a toast and keeps the dialog open,
 * otherwise the text goes to the RenameListener and the dialog closes. The close icon dismisses
 * without a callback.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.toast.SystemToast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

public class RenameDialog extends Dialog {
    /**
     * Held so that onCreate can fill the field, because the views do not exist until onCreate
     * runs.
     */
    public String currentName;
    public EditText nameInput;
    public TextView confirmButton;
    public RenameListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rename_project);
        this.nameInput = this.findViewById(R.id.et_rename);
        this.confirmButton = this.findViewById(R.id.btn_ok);
        this.findViewById(R.id.iv_close).setOnClickListener(v -> {
            this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        this.nameInput.setText(this.currentName);
        // Cursor goes to the end of the prefilled name, e.g. "Trip" gives 4, and to 0 for a null
        // or empty name.
        int selectIndex = 0;
        if (!TextUtils.isEmpty(this.currentName)) {
            selectIndex = this.currentName.length();
        }

        this.nameInput.setSelection(selectIndex);
        this.confirmButton.setOnClickListener(v -> {
            // With no listener set, confirm simply dismisses and the text is not checked.
            if (this.listener != null) {
                // Trimmed, so "  a " becomes "a" and all-space input counts as empty.
                String text = this.nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    SystemToast.showShort(this.getContext(), R.string.notice_input_not_null_tip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                this.listener.onRenamed(text);
            }

            this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public RenameDialog(Context context) {
        // Defaults to the CustomDialog theme.
        this(context, R.style.CustomDialog);
    }

    public RenameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setName(String name) {
        this.currentName = name;
        // Called after onCreate, this also replaces the field text, but the cursor is not moved.
        if (this.nameInput != null) {
            this.nameInput.setText(name);
        }

    }

    public void setRenameListener(RenameListener listener) {
        this.listener = listener;
    }

    public interface RenameListener {
        void onRenamed(String newName);
    }
}
