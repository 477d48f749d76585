/*
 * A text view used as a short-lived notice. Showing text fades it in with a ValueAnimator, and
 * 3000 ms later a posted runnable reverses the animator to fade it out. toastState tracks the
 * phase, with 0 meaning hidden. The animator's update listener moves the state to ended at full
 * alpha and back to 0 once fade-out reaches zero alpha. Detaching cancels the animator and any
 * pending hide, and resets the state.
 */
package com.cydalin.screen.recorder.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

public class TopToastTextView extends AppCompatTextView {

    public ValueAnimator fadeAnimator;

    private final static int TOAST_STARTED = 1;
    private final static int TOAST_ENDED = 2;
    private final static int TOAST_CANCELLING = 3;

    /**
     * 0 while hidden, otherwise one of the TOAST_ constants.
     */
    public int toastState;

    public Runnable hideRunnable;

    public TopToastTextView(Context context) {
        this(context, null);
    }

    public TopToastTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopToastTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconAndText(@DrawableRes int resId, String text) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        showText(text);
    }

    public void showText(String text) {
        setText(text);
        // While fading in or fully shown, only the text changes, and the hide already scheduled is
        // not postponed.
        if (toastState == TOAST_STARTED || toastState == TOAST_ENDED) return;
        // A running fade-out is cancelled, and the fade-in below restarts from alpha 0.
        if (toastState == TOAST_CANCELLING) {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
        }
        toastState = TOAST_STARTED;
        // Created once and reused; the listener checks the end values 0 and 1 to advance the
        // state.
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.addUpdateListener((anime) -> {
                Float alpha = (Float) anime.getAnimatedValue();
                if (alpha == 0 && toastState == TOAST_CANCELLING) {
                    toastState = 0;
                } else if (alpha == 1 && toastState == TOAST_STARTED) {
                    toastState = TOAST_ENDED;
                }
                setAlpha(alpha);
            });
        }
        fadeAnimator.start();
        scheduleHide();
    }

    /**
     * The runnable is created once; it marks the state as cancelling and plays the animator
     * backward from alpha 1 to 0.
     */
    public final void scheduleHide() {
        if (hideRunnable == null) {
            hideRunnable = () -> {
                toastState = TOAST_CANCELLING;
                if (fadeAnimator == null) return;
                fadeAnimator.reverse();
            };
        }
        postDelayed(hideRunnable, 3000);
    }

    @Override
    public void onDetachedFromWindow() {
        // The animator is dropped here, so the next showText builds a fresh one.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        removeCallbacks(hideRunnable);
        toastState = 0;
        super.onDetachedFromWindow();
    }
}
