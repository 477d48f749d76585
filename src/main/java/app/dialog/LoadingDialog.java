/*
 * A small non-fragment loading dialog with one text line. The constructor gives it a transparent
 * window, lets the back key cancel it but not outside touches, and inflates the layout.
 * setProgress and setMessage then rewrite the text view found at inflation; both do nothing when
 * that view is absent from the layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;

public class LoadingDialog extends Dialog {

    public TextView progressText;

    public LoadingDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Color 0x0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0x0));
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        initView();
    }


    public final void initView() {
        setContentView(R.layout.dialog_common_loading);
        progressText = findViewById(R.id.tv_loading_progress);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setProgress(int progress) {
        if (progressText != null) {
            // The loading string is followed by the number and a percent sign, for example
            // progress 42 gives the loading text followed by "42%".
            String progressMsg = ResourceUtils.getString(R.string.loading) + progress + "%";
            progressText.setText(progressMsg);
        }

    }

    public void setMessage(String msg) {
        if (progressText != null) {
            // A null or empty message falls back to the loading string followed by "...".
            if (TextUtils.isEmpty(msg)) {
                String rmsg = ResourceUtils.getString(R.string.loading) + "...";
                progressText.setText(rmsg);
            } else {
                progressText.setText(msg);
            }

        }
    }


}
