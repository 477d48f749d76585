/*
 * An EditText whose right compound drawable acts as a clear button: it shows only while the field
 * has focus and holds text, and a tap inside its area empties the field. The view is its own focus
 * and text listener, and it forwards focus changes and afterTextChanged to an optional
 * OnTextChangeListener.
 */
package com.cydalin.screen.recorder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.cydalin.screen.recorder.R;

import app.ui.ScreenUtil;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    public Drawable clearIcon;
    public OnTextChangeListener textListener;
    public boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        //获取EditText的DrawableRight
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_close_dialog);
        }
        TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        // The size comes from the first attribute of the ClearEditText styleable and defaults to
        // 32dp. The bounds must be set here because setCompoundDrawables uses the bounds as given.
        int iconSize = types.getDimensionPixelSize(0, ScreenUtil.dpToPx(getContext(), 32));
        types.recycle();

        clearIcon.setBounds(0, 0, iconSize, iconSize);
        // The icon starts hidden; focus and typing decide when it appears.
        setClearIconVisible(false);
        // A View holds one focus listener, so a later setOnFocusChangeListener call replaces this
        // one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnTextListener(OnTextChangeListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (textListener != null) {
            textListener.onFocusChanged(hasFocus);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only while focused, so text set in code on an unfocused field does not show the icon.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textListener != null) {
            textListener.afterTextChanged(s);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                // The icon occupies x from width − totalPaddingRight to width − paddingRight; for
                // example, width 300, paddingRight 10 and totalPaddingRight 52 give 248 to 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));

                // Touch falls inside the clear icon
                if (isInnerWidth) {
                    // Clearing fires onTextChanged, which hides the icon; the event still reaches
                    // super, so normal cursor handling runs.
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Set the visibility of the right Drawable
     *
     * @param visible specifies whether to set to the visible state
     */
    public void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the other three drawables are passed back as they are.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public interface OnTextChangeListener {

        void onFocusChanged(boolean hasFocus);

        void afterTextChanged(Editable s);
    }
}
