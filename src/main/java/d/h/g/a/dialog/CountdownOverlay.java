/*
 * Shows a per-second countdown bubble and signals when it ends. The constructor reads the start
 * value from SettingsStore and builds the bubble view. With overlay permission, the view is added
 * to the window manager as an overlay at the bottom of the screen; without it, the view stays
 * detached and each tick shows it inside a fresh Toast. start() posts the first message,
 * handleMessage updates the digit and reposts itself every 1000 ms, and stop() clears pending
 * messages, removes the view and calls the OnFinishListener.
 */
package d.h.g.a.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.screen.recorder.MyApplication;
import com.cydalin.screen.recorder.R;

import app.settings.SettingsStore;
import app.util.OverlayPermission;

import java.lang.reflect.Field;

/**
 * 倒计时弹窗
 * */
public class CountdownOverlay {

    public static  final String TAG = "p";
    public WindowManager windowManager;
    /**
     * Counts down from the configured value. The tick that shows 0 is the last one, because the
     * value then drops to -1 and stop() runs.
     */
    public int remainingSeconds;
    public View overlayView;
    public Toast toast;
    /**
     * Shared by all instances: start() of any instance sets it false, and stop() of any instance
     * sets it true.
     */
    public static boolean stopped = true;
    /**
     * Checked first on every tick. When it is set, the tick calls stop() and draws nothing.
     */
    private boolean instanceStopped = true;
    public Animation animation;
    public OnFinishListener listener;
    /**
     * Bound to the main looper, so ticks always run on the UI thread and can touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (instanceStopped) {
                stop();
                return;
            }

            // Permission is checked again on every tick. Without it, the bubble is shown through a
            // new Toast; with it, the overlay's tagged TextView is updated in place.
            if (!OverlayPermission.hasPermission(overlayView.getContext())) {
                showCountdown(remainingSeconds);   // 使用Toast显示
            } else {
                Log.e(TAG, "handleMessage: " + remainingSeconds);
                ((TextView) overlayView.getTag()).setVisibility(View.VISIBLE);
                ((TextView) overlayView.getTag()).setText("" + remainingSeconds);
            }
            restartAnimation();
            // Example: with a countdown of 3, the ticks show 3, 2, 1 and 0 one second apart. After
            // showing 0 the value becomes -1, so stop() runs instead of posting another tick.
            remainingSeconds--;
            if (remainingSeconds < 0) {
                stop();
            } else {
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    /**
     * Without overlay permission, the view is inflated with the Activity context for use in a
     * Toast. With permission, the application context is used for both the view and the window
     * manager. Any failure is only printed, which can leave overlayView or windowManager null.
     */
    public CountdownOverlay(Activity context) {
        try {
            remainingSeconds = SettingsStore.getInstance().getCountdown();
            animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
            if (!OverlayPermission.hasPermission(context)) {
                overlayView = createOverlayView(context);
            } else {
                overlayView = createOverlayView(context.getApplicationContext());
                windowManager = (WindowManager) context.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = createLayoutParams();
                // Anchors the overlay window to the bottom of the screen.
                layoutParams.gravity = Gravity.BOTTOM;
                windowManager.addView(overlayView, layoutParams);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the first tick with no delay, so the starting number appears at once rather than one
     * second later.
     */
    public void start() {
        stopped = false;
        instanceStopped = false;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Replays the scale-in animation on the bubble TextView stored as the view's tag. Clearing the
     * animation first makes it restart on every tick.
     */
    public final void restartAnimation() {
        TextView textView = ((TextView) overlayView.getTag());
        if (textView != null) {
            textView.clearAnimation();
            textView.startAnimation(animation);
        }
        Log.e(TAG, "startAnimation: " + remainingSeconds);
    }

    public void stop() {
        stopped = true;
        instanceStopped = true;
        Log.e(TAG, "stop: " + remainingSeconds);
        if (overlayView != null) {
            TextView textView = ((TextView) overlayView.getTag());
            if (textView != null) {
                textView.clearAnimation();
            }
        }

        // Pending ticks are dropped before the view is removed, so no queued tick redraws it
        // afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // With a window manager, the view is detached from its overlay window; otherwise it is
        // removed from whatever parent it has. In both cases it ends hidden, including when
        // removal throws.
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(overlayView);
            } else {
                ViewGroup vg = (ViewGroup) overlayView.getParent();
                if(vg != null) vg.removeView(overlayView);
            }
            overlayView.setVisibility(View.GONE);
        } catch (Exception e) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
        }
        // The view is released and the current Toast cancelled only when there is no overlay
        // permission. In the overlay case, overlayView is kept.
        if (overlayView != null && !OverlayPermission.hasPermission(overlayView.getContext())) {
            overlayView = null;
            if (toast != null) {
                toast.cancel();
            }
            toast = null;
        }
        // The listener runs on every stop() call, including the automatic one after the last tick.
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Each call writes the digit into the bubble, cancels the previous Toast and shows a new short
     * Toast whose view is the bubble layout. The parameter shadows the field of the same name.
     */
    public final void showCountdown(int remainingSeconds) {
        if (overlayView != null) {
            TextView tx = (overlayView.findViewById(R.id.bubble));
            tx.setVisibility(View.VISIBLE);
            tx.setText("" + remainingSeconds);
            overlayView.setAlpha(1.0f);
        }
        if(toast!=null){
            toast.cancel();
        }

        toast = new Toast(MyApplication.getAppContext().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(overlayView);
        // 通过反射关闭Toast窗口动画
        try {
            // If the private Toast fields cannot be found on the running platform, the exception
            // is only printed and the Toast is still shown.
            Field mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Object mTN = mTNField.get(toast);
            Field mParamsField = mTN.getClass().getDeclaredField("mParams");
            if(mParamsField!=null){
                mParamsField.setAccessible(true);
                Object params = mParamsField.get(mTN);
                if(null!=params&&params instanceof WindowManager.LayoutParams){
                    WindowManager.LayoutParams widnowParams = (WindowManager.LayoutParams) params;
                    widnowParams.windowAnimations= -1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        toast.show();
    }

    public View createOverlayView(Context context) {
        // Inflated with no parent. The bubble TextView is cached as the view's tag, which
        // handleMessage, restartAnimation and stop read back.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_countdown, null, false);
        view.setTag((TextView) view.findViewById(R.id.bubble));
        return view;
    }

    public WindowManager.LayoutParams createLayoutParams() {
        int type;
        // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // The window wraps its content and never takes focus. Touches outside it pass to the
        // windows below, and it may extend past the screen bounds.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener{
        void onFinished();
    }
}
