package app.ui.tip;

import android.app.Dialog;
import android.content.Context;

import com.cydalin.screen.recorder.R;

/** A plain dialog in the app's CustomDialog style. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
