/*
 * An ImageView that shows a spinning LoadingDrawable over a placeholder background whenever its
 * image is null, and the real image with no background otherwise. Attaching restarts the spinner
 * if it is the current image, and detaching stops it. Each start or stop is reported to the
 * OnStatusChangeListener as true (loading) or false.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import com.cydalin.screen.recorder.R;

import app.lib.recorder.core.widget.drawable.LoadingDrawable;

public class AssetsImageView extends AppCompatImageView {
    public OnStatusChangeListener statusListener;
    public LoadingDrawable loadingDrawable;
    public Drawable defaultBackground;

    public AssetsImageView(Context context) {
        this(context, null);
    }

    public AssetsImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A background set in XML wins; the bundled loading background is the fallback, and it is
        // restored each time the image becomes null.
        defaultBackground = getBackground();
        if (defaultBackground == null) {
            defaultBackground = ContextCompat.getDrawable(context, R.drawable.bg_assets_loading);
        }
        loadingDrawable = new LoadingDrawable();
        loadingDrawable.setLoadingRatio(0.4f);
        loadingDrawable.setLoadingColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 视图加入到widow中需要重新启用动画
        if (getDrawable() == loadingDrawable && !loadingDrawable.isRunning()) {
            loadingDrawable.start();
            if (statusListener != null) {
                statusListener.onStatusChanged(true);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 视图从window中移除需要停止动画的加载
        if (loadingDrawable.isRunning()) {
            loadingDrawable.stop();
        }
        // Reports false even when the spinner was not running, so listeners can receive repeated
        // false calls.
        if (statusListener != null) {
            statusListener.onStatusChanged(false);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Any bitmap counts as a finished load, so the spinner is stopped and listeners are told
        // loading ended.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // loadingDrawable is still null while the superclass constructor runs, and that
        // constructor can set an image from XML; the guard skips the loading logic then.
        if (loadingDrawable == null) {
            return;
        }
        if (drawable != null) {
            // A real image replaces the placeholder: the background is cleared and the spinner
            // stopped.
            setBackgroundResource(0);
            loadingDrawable.stop();
            if (statusListener != null) {
                statusListener.onStatusChanged(false);
            }
        } else {
            // Null means still loading: the placeholder is restored and the spinner is installed
            // through super, so this method is not entered again.
            ViewCompat.setBackground(this, defaultBackground);
            super.setImageDrawable(loadingDrawable);
            // Started only if idle, so a second null image does not restart the animation.
            if (!loadingDrawable.isRunning()) {
                loadingDrawable.start();
            }
            if (statusListener != null) {
                statusListener.onStatusChanged(true);
            }
        }
    }

    public void setOnStatusChangeListener(OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(boolean loading);
    }


}
