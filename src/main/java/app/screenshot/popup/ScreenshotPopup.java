/*
 * Shows a floating card with a screenshot thumbnail in its own window at the top of the screen,
 * and routes taps and swipes to share, delete or preview. show() posts to the main looper, which
 * builds and adds the window, slides it in and queues a dismiss message four seconds later. Taps,
 * swipes and the timer all leave through slideOutAndRun, whose animator listener calls
 * dismissAndRun, which removes the window and then runs the chosen action. The slidingOut flag
 * stops a second exit from starting once one is under way, and added records whether the window is
 * currently in the WindowManager.
 */
package app.screenshot.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.home.PreviewActivity;
import com.cydalin.screen.recorder.module.record.DeleteActivity;

import app.track.events.HomeTrack;
import app.util.SystemUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Acts both as the touch listener for the whole card and as the click listener for its buttons.
 */
public class ScreenshotPopup implements View.OnTouchListener, View.OnClickListener {
    // Actions run once the popup has slid out
    private static final int DISMISS_ACTION_SHARE = 1;
    private static final int DISMISS_ACTION_EDIT = 2;
    private static final int DISMISS_ACTION_DELETE = 3;
    private static final int DISMISS_ACTION_PREVIEW = 4;
    private static final int DISMISS_ACTION_HIDE = 5;

    /**
     * handleMessage does not check what, so any message makes the popup slide out.
     */
    private static final int WHAT_DISMISS = 1;
    /**
     * 4000 ms: cancelled on each touch-down and re-armed when a drag springs back.
     */
    private static final long AUTO_DISMISS_DELAY = 4000L;

    public View shareButton;
    public View deleteButton;
    public View checkButton;
    public Context context;
    public ImageView thumbnail;

    /**
     * True while rootView is in the WindowManager; it prevents a second add and skips removal in
     * dismiss() when nothing was added.
     */
    public boolean added = false;
    /**
     * Set once a drag passes touchSlop; it decides whether ACTION_UP counts as a tap or a swipe.
     */
    public boolean moved;
    /**
     * Set when the slide-out starts and cleared only when the view is rebuilt, so at most one exit
     * animation runs for each showing.
     */
    private boolean slidingOut;

    public int popupHeight;
    public int touchDownX;
    public int touchDownY;
    /**
     * 2 dp in pixels; movement up to this much on either axis still counts as a tap.
     */
    public int touchSlop;

    public WindowManager windowManager;
    public View rootView;
    /**
     * Runs on the main looper and holds both the show() runnable and the auto-dismiss message, so
     * removeCallbacksAndMessages(null) cancels both.
     */
    public PopupHandler handler;
    public MediaInfo mediaInfo;

    /**
     * Converts the sizes once using the context's density; no view exists until show() runs.
     */
    public ScreenshotPopup(Context context, MediaInfo mediaInfo) {
        this.context = context;
        popupHeight = dpToPx(119);
        touchSlop = dpToPx(2);
        this.mediaInfo = mediaInfo;
        this.handler = new PopupHandler(this);
    }

    public void show() {
        // Posting to the main looper lets show() be called from any thread, because view work has
        // to happen on the main thread.
        handler.post(() -> {
            createPopupView();
            slideIn(500);
            scheduleAutoDismiss();
        });
    }

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 119 dp is 327.25, plus 0.5 is 327.75,
        // which truncates to 327 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void createPopupView() {
        // Resets the guard so this showing can exit again.
        slidingOut = false;
        rootView = View.inflate(context, R.layout.activity_screenshot_result, null);
        thumbnail = (ImageView) rootView.findViewById(R.id.iv_picture);
        shareButton = rootView.findViewById(R.id.btn_share);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        checkButton = rootView.findViewById(R.id.btn_check);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        rootView.setOnTouchListener(this);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the shorter screen side so the card keeps the same width in landscape; 1080x2340
        // gives 1080.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Not focusable and not touch-modal, so keys and touches outside the card still reach
        // whatever is underneath.
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = flags;

        // The window type depends on the platform level: one value from O up, another from M up,
        // and TYPE_TOAST below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) lp.type = 2038;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) lp.type = 2002;
        else lp.type = WindowManager.LayoutParams.TYPE_TOAST;

        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.x = 0;
        // 34 dp below the top edge; slideIn animates translationY from -popupHeight to 0 relative
        // to this position.
        lp.y = dpToPx(34);
        lp.format = -3;
        lp.alpha = 1.0f;
        // Leaves a 12 dp margin on each side: with 1080 px at density 3, 1080 - 36*2 = 1008 px.
        lp.width = width - dpToPx(12) * 2;
        lp.height = popupHeight;

        // A failed addView is only logged and leaves added false, so dismiss() later skips
        // removeView.
        try {
            if (!added)
                windowManager.addView(rootView, lp);
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadThumbnail();
    }

    public void loadThumbnail() {
        // Loads only when the file still exists on disk; otherwise the thumbnail keeps whatever
        // the layout gives it.
        if (context != null && mediaInfo != null && new File(mediaInfo.getFilePath()).exists()) {

            Glide.with(context).load(mediaInfo.getFilePath()).into(thumbnail);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each matched case starts the slide-out with its action and records the click with the
        // analytics helper before returning; any other view is only recorded.
        switch (v.getId()) {
            case R.id.btn_edit:
                dismissWithAction(DISMISS_ACTION_EDIT);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            case R.id.btn_share:
                dismissWithAction(DISMISS_ACTION_SHARE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            case R.id.btn_delete:
                dismissWithAction(DISMISS_ACTION_DELETE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            case R.id.btn_check:
                dismissWithAction(DISMISS_ACTION_PREVIEW);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            default:
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchDownY = (int) motionEvent.getRawY();
                touchDownX = (int) motionEvent.getRawX();
                // Holding the card cancels the pending auto-dismiss; it is re-armed only if a drag
                // springs back.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) motionEvent.getRawY();
                // Movement past touchSlop on either axis marks a drag, even though only vertical
                // movement is applied.
                if (Math.abs((int) motionEvent.getRawX() - touchDownX) > touchSlop ||
                        Math.abs(moveY - touchDownY) > touchSlop) {
                    moved = true;
                }

                // Only dragging upwards moves the popup
                if (moved && moveY - touchDownY < 0) {
                    // Follows the finger: a touch-down at raw Y 300 and a current raw Y of 220
                    // give translationY -80.
                    rootView.setTranslationY(moveY - touchDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    dismissWithAction(DISMISS_ACTION_PREVIEW);
                } else {
                    // Dragging up more than a third of the card's height dismisses it: with a 330
                    // px card the limit is 110, so -120 hides and -100 springs back.
                    if (Math.abs(rootView.getTranslationY()) > rootView.getMeasuredHeight() / 3)
                        slideOutAndRun(500, DISMISS_ACTION_HIDE);
                    else {
                        scheduleAutoDismiss();
                        animateTranslation(rootView.getTranslationY(), 300);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Cancels the pending timer, then slides out over 300 ms and runs the action when the slide
     * ends.
     */
    public void dismissWithAction(int action) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        slideOutAndRun(300, action);
    }

    public final void scheduleAutoDismiss() {
        if (handler != null)
            handler.sendEmptyMessageDelayed(WHAT_DISMISS, AUTO_DISMISS_DELAY);
    }

    public final void slideIn(int duration) {
        // Starts from -popupHeight so the card enters from above its resting place.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "translationY", new float[]{-popupHeight, 0});
        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Returns the card from its live drag offset to rest.
     */
    public final void animateTranslation(float from, int duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "translationY", new float[]{from, 0});
        anim.setDuration(duration);
        anim.start();
    }

    public final void slideOutAndRun(int duration, int action) {
        // If the view is not attached, or is already sliding out, nothing animates and the action
        // never runs.
        if (rootView != null && rootView.getParent() != null && !slidingOut) {
            slidingOut = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "translationY",
                    new float[]{rootView.getTranslationY(), -rootView.getMeasuredHeight()});
            anim.setDuration(duration);
            anim.start();
            // The listener calls dismissAndRun when the animation ends or is cancelled, so the
            // action runs after the window is removed.
            anim.addListener(new DismissListener(action));
        }
    }

    /**
     * Removes the window first and then starts the chosen action; DISMISS_ACTION_HIDE matches no
     * branch, so it only removes the window.
     */
    public final void dismissAndRun(int action) {
        if (rootView != null) {
            try {
                rootView.setVisibility(View.GONE);
                added = false;
                windowManager.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action == DISMISS_ACTION_SHARE) {
            shareMedia();
        } else if (action == DISMISS_ACTION_EDIT) {
            editMedia();
        } else if (action == DISMISS_ACTION_DELETE) {
            deleteMedia();
        } else if (action == DISMISS_ACTION_PREVIEW) {
            openPreview();
        }
    }

    /**
     * Removes the window at once, with no animation and no action, after cancelling pending
     * messages; removeView runs only while added is true.
     */
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rootView != null) {
            rootView.clearAnimation();
            try {
                if(added)
                    windowManager.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            added = false;
        }
    }

    public final void shareMedia() {
        HomeTrack.trackRecordDoneClick("video_share");

        // Sent before the share, delete and preview actions leave the popup.
        context.sendBroadcast(new Intent("action.recorder.brush.dismiss"));

        if (mediaInfo != null) {
            SystemUtils.shareFilePath(context, mediaInfo.getFilePath());
            dismiss();
        }
    }

    public final void editMedia() {

    }

    public final void deleteMedia() {
        HomeTrack.trackRecordDoneClick("video_delete");

        // Clears queued messages so no auto-dismiss arrives while the delete screen opens.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        context.sendBroadcast(new Intent("action.recorder.brush.dismiss"));

        DeleteActivity.start(context, mediaInfo);
    }

    public final void openPreview() {
        Context context = this.context;
        context.sendBroadcast(new Intent("action.recorder.brush.dismiss"));

        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("mediaInfo", mediaInfo);
        // Needed because context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Slides the popup out when the auto-dismiss message arrives
    public static class PopupHandler extends Handler {
        /**
         * Weak so that a queued message does not keep the popup alive; if the popup has been
         * collected, the message does nothing.
         */
        public WeakReference<ScreenshotPopup> popupRef;

        public PopupHandler(ScreenshotPopup popup) {
            // Bound to the main looper whatever thread constructs it, so every animation and view
            // call runs there.
            super(Looper.getMainLooper());
            this.popupRef = new WeakReference<>(popup);
        }

        @Override
        public void handleMessage(Message message) {
            ScreenshotPopup popup = this.popupRef.get();
            if (popup != null) {
                // Hides with a 500 ms slide and no follow-up action.
                slideOutFromHandler(popup, 500, DISMISS_ACTION_HIDE);
            }
        }
    }

    /**
     * An inner class so it can reach the enclosing popup; actionCode is fixed when the slide-out
     * starts.
     */
    public class DismissListener extends AnimatorListenerAdapter {
        public final int actionCode;

        public DismissListener(int action) {
            this.actionCode = action;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            hideAndRun(ScreenshotPopup.this, actionCode);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            super.onAnimationCancel(animator);
            hideAndRun(ScreenshotPopup.this, actionCode);
        }

        @Override
        public void onAnimationPause(Animator animator) {
            super.onAnimationPause(animator);
        }

        @Override
        public void onAnimationResume(Animator animator) {
            super.onAnimationResume(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            super.onAnimationRepeat(animator);
        }
    }

    /**
     * Static bridge from DismissListener to dismissAndRun.
     */
    public static void hideAndRun(ScreenshotPopup thisObj, int action) {
        thisObj.dismissAndRun(action);
    }

    /**
     * Static bridge from PopupHandler to slideOutAndRun.
     */
    public static void slideOutFromHandler(ScreenshotPopup thisObj, int duration, int action) {
        thisObj.slideOutAndRun(duration, action);
    }
}
