/*
 * Contract for text templates: the video size and scale they fit to, the text clips combined in
 * them, and a font file path.
 */
package com.cydalin.mid.base;

import java.util.ArrayList;

public interface ITextTemplateClip {
    void setVideoTransformScale(SizeF size);

    SizeF getVideoTransformScale();

    void setVideoSize(Size videoSize);

    Size getVideoSize();

    void setCombineTextClipList(ArrayList<Clip> list);

    ArrayList<Clip> getCombineTextClipList();

    String getFontPath();

    void setFontPath(String path);
}
