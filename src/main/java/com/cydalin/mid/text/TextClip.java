/*
 * Holds the content and styling of one text clip on top of the shared Clip base. The copy
 * constructor runs the base copy and then InitClip, which copies every text field and builds new
 * size, border and shadow objects, so a clip made by copy() can be edited without touching its
 * source. The size the engine measures is written into mSize by UndoManager.getBridgeClipStatus.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.SizeF;

/**
 * A text clip (type 5, 14 when animated). Its size on the canvas is measured by the engine and
 * read back into mSize.
 */
public class TextClip extends Clip<TextClip> {
    public String mText;
    public String mFontName;
    /**
     * Stays at zero until the engine's measurement is read back; setSize stores the given object
     * itself, so later changes to that object show through getSize.
     */
    public SizeF mSize = new SizeF(0, 0);
    public boolean mIsCheckTextSize;
    public boolean mTemplate;
    /**
     * These are the defaults a new clip gets; the copy path overwrites every one of them from the
     * source.
     */
    public double mTextSize = 48;
    public double mCharSpace;
    public double mLineSpace;
    public int mAlign;
    public int mFillColor = 0xFFFFFFFF;
    public TextBorder mBorder;
    public TextShadow mShadow;

    public TextClip(int level, String path) {
        super(level, path);
    }

    /**
     * The base copy must run first; InitClip then overwrites only the fields this class adds.
     */
    public TextClip(TextClip src) {
        super(src);
        InitClip(src);
    }

    @Override
    public void InitClip(TextClip src) {
        mText = src.mText;
        mFontName = src.mFontName;
        // A new SizeF, so resizing the copy cannot change the source's size.
        mSize = new SizeF(src.mSize.mWidth, src.mSize.mHeight);
        mIsCheckTextSize = src.mIsCheckTextSize;
        mTemplate = src.mTemplate;
        mTextSize = src.mTextSize;
        mCharSpace = src.mCharSpace;
        mLineSpace = src.mLineSpace;
        mAlign = src.mAlign;
        mFillColor = src.mFillColor;
        // A null border or shadow stays null in the copy; otherwise a new object with the same
        // values is built, so the two clips never share one.
        mBorder = src.mBorder == null ? null : new TextBorder(src.mBorder.mEnable, src.mBorder.mSize, src.mBorder.mColor, src.mBorder.mAlpha, src.mBorder.mBlurRadius);
        mShadow = src.mShadow == null ? null : new TextShadow(src.mShadow.mEnable, src.mShadow.mColor, src.mShadow.mAlpha, src.mShadow.mOffsetX, src.mShadow.mOffsetY, src.mShadow.mBlurRadius);
    }

    @Override
    public void release() {
    }

    @Override
    public TextClip copy() {
        return new TextClip(this);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public SizeF getSize() {
        return mSize;
    }

    public void setSize(SizeF size) {
        mSize = size;
    }

    public boolean getIsCheckTextSize() {
        return mIsCheckTextSize;
    }

    public void setIsCheckTextSize(boolean check) {
        mIsCheckTextSize = check;
    }

    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public double getTextSize() {
        return mTextSize;
    }

    public void setTextSize(double textSize) {
        mTextSize = textSize;
    }

    public double getCharSpace() {
        return mCharSpace;
    }

    public void setCharSpace(double charSpace) {
        mCharSpace = charSpace;
    }

    public double getLineSpace() {
        return mLineSpace;
    }

    public void setLineSpace(double lineSpace) {
        mLineSpace = lineSpace;
    }

    public int getAlign() {
        return mAlign;
    }

    public void setAlign(int align) {
        mAlign = align;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public TextBorder getBorder() {
        return mBorder;
    }

    public void setBorder(TextBorder border) {
        mBorder = border;
    }

    public TextShadow getShadow() {
        return mShadow;
    }

    public void setShadow(TextShadow shadow) {
        mShadow = shadow;
    }
}
