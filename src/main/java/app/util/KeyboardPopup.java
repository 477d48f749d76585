/*
 * Measures soft keyboard height using an invisible popup of zero width and full height that
 * resizes along with the keyboard. On each layout pass of the popup, it compares the activity
 * window's visible bottom with the popup's and reports the difference and the orientation to a
 * listener. showPopup only works once the anchor view is attached, and dismissPopup clears the
 * listener before dismissing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.cydalin.screen.recorder.R;

public class KeyboardPopup extends PopupWindow {

    public View popupView;
    public View anchorView;
    public Activity activity;
    public KeyboardListener keyboardListener;
    public int portraitKeyboardHeight;
    public int landscapeKeyboardHeight;

    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);

        // ADJUST_RESIZE makes the popup window shrink when the keyboard appears, which creates the
        // height difference measured below.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering the screen while it still spans the full
        // height.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (popupView != null) {
                handleOnGlobalLayout();
            }
        });
    }

    public void dismissPopup() {
        keyboardListener = null;
        dismiss();
    }

    public final int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public final void handleOnGlobalLayout() {
        Rect r1 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r1);
        Rect r2 = new Rect();
        popupView.getWindowVisibleDisplayFrame(r2);

        int orientation = getOrientation();

        // For example, a decor bottom of 2000 and a popup bottom of 1200 give a keyboard height of
        // 800.
        int heightDifference = r1.bottom - r2.bottom;
        // 高度差超过可见高度的2/3时不作处理
        if (heightDifference > r1.height() * 2 / 3) {
            return;
        }

        // A difference of zero means the keyboard is hidden and is reported as height 0.
        if (heightDifference == 0) {
            notifyKeyboardHeight(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The last height seen is kept separately for each orientation.
                portraitKeyboardHeight = heightDifference;
                notifyKeyboardHeight(portraitKeyboardHeight, orientation);

            } else {
                landscapeKeyboardHeight = heightDifference;
                notifyKeyboardHeight(landscapeKeyboardHeight, orientation);

            }
        }
    }

    public void showPopup() {
        // A window token is needed, so a call made before the activity's content is attached does
        // nothing.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));

            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public final void notifyKeyboardHeight(int keyboardHeight, int orientation) {
        // Read into a local once, so the null check and the call use the same reference.
        KeyboardListener listener = keyboardListener;
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    public interface KeyboardListener {
        public abstract void onKeyboardHeightChanged(int keyboardHeight, int orientation);
    }
}
