/*
 * Groups several child clips under one template with its own video size, scale and font path. The
 * copy constructor runs the base copy first and then InitClip, which fills the child list with
 * each child's own copy() and builds new size objects, so a template copy shares neither its child
 * list nor its sizes with the source.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ITextTemplateClip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;

import java.util.ArrayList;

/**
 * A text template (type 12): an animation of its own size holding several text clips.
 */
public class TextTemplateClip extends Clip<TextTemplateClip> implements ITextTemplateClip {
    public ArrayList<Clip> mCombineTextClipList = new ArrayList<>();
    public Size mVideoSize;
    /**
     * Defaults to 1 by 1; the setters store the passed objects as they are, without copying them.
     */
    public SizeF mVideoTransformScale = new SizeF(1, 1);
    public String mFontPath;

    public TextTemplateClip(int level, String path) {
        super(level, path);
    }

    public TextTemplateClip(TextTemplateClip src) {
        super(src);
        InitClip(src);
    }

    @Override
    public void InitClip(TextTemplateClip src) {
        // Appends to the current list without clearing it; in the copy constructor that list is
        // new and empty, so the result matches the source one for one.
        for (Clip clip : src.mCombineTextClipList) {
            mCombineTextClipList.add((Clip) clip.copy());
        }
        mVideoSize = src.mVideoSize == null ? null : new Size(src.mVideoSize.mWidth, src.mVideoSize.mHeight);
        mVideoTransformScale = new SizeF(src.mVideoTransformScale.mWidth, src.mVideoTransformScale.mHeight);
        mFontPath = src.mFontPath;
    }

    @Override
    public void release() {
    }

    @Override
    public TextTemplateClip copy() {
        return new TextTemplateClip(this);
    }

    @Override
    public ArrayList<Clip> getCombineTextClipList() {
        return mCombineTextClipList;
    }

    @Override
    public void setCombineTextClipList(ArrayList<Clip> list) {
        mCombineTextClipList = list;
    }

    @Override
    public Size getVideoSize() {
        return mVideoSize;
    }

    @Override
    public void setVideoSize(Size videoSize) {
        mVideoSize = videoSize;
    }

    @Override
    public SizeF getVideoTransformScale() {
        return mVideoTransformScale;
    }

    @Override
    public void setVideoTransformScale(SizeF size) {
        mVideoTransformScale = size;
    }

    @Override
    public String getFontPath() {
        return mFontPath;
    }

    @Override
    public void setFontPath(String path) {
        mFontPath = path;
    }
}
