/*
 * Shows toasts built from a custom inflated layout, placed at the top of the screen 200 dp down.
 * createToast makes a ToastBuilder and sets its text from a string resource, and show2 fixes the
 * short duration and displays it. showToast instead shows a plain platform toast without the
 * layout.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.R;

public class CustomToast {
    public static void showMessage(Context context,int messageId) {
        if (context == null) return;
        // Skipped silently for a null context; show2 always uses the short duration.
        createToast(context, messageId).show2();
    }

    public static ToastBuilder createToast(Context context, int messageId) {
        ToastBuilder builder = newBuilder(context);
        builder.setText(messageId);
        return builder;
    }

    public static ToastBuilder newBuilder(Context context) {
        return new ToastBuilder(context);
    }

    public static class ToastBuilder {
        public final Toast toast;
        public final LinearLayout layout;
        public final TextView textView;
        public ToastBuilder(Context context) {
            toast = new Toast(context.getApplicationContext());
            // The inflated root must be a LinearLayout containing a TextView with id content, or
            // the cast or the text setter fails.
            layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
            textView = layout.findViewById(R.id.content);
            toast.setView(layout);
            // The offset uses the int overload of dpToPx; for example, at density 3.0, 200 dp
            // becomes 600 px.
            toast.setGravity(Gravity.TOP, 0, ScreenUtil.dpToPx(context, 200));
        }

        public ToastBuilder setText(int messageId) {
            textView.setText(messageId);
            return this;
        }

        public void show2() {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Unlike showMessage, this has no null check on the context.
     */
    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context.getApplicationContext(), messageId, duration).show();
    }
}
