/*
 * Exposes a native text-template clip through the ITextTemplateClip interface. Transform scale and
 * video size are read straight from the native clip, while the combined text clip list and font
 * path are read by casting mClip to ITextTemplateClip. Setting a font path registers that path
 * with the native font library rather than storing it on this bridge.
 */
package com.cydalin.mid.bridge;

import com.cydalin.jni.NativeFontLibrary;
import com.cydalin.jni.NativeTextTempleClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ITextTemplateClip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;

import java.util.ArrayList;

public class TextTemplateClipBridge extends ClipBridge<NativeTextTempleClip> implements ITextTemplateClip {

    public TextTemplateClipBridge(ClipBridgeManager manager,
                                  NativeTextTempleClip clip, int level) {
        super(manager, clip, level);
    }

    @Override
    public void setVideoTransformScale(SizeF size) {

    }

    @Override
    public SizeF getVideoTransformScale() {
        return getNativeClip().getVideoTransformScale();
    }

    @Override
    public void setVideoSize(Size videoSize) {
    }

    @Override
    public Size getVideoSize() {
        return getNativeClip().getVideoSize();
    }

    @Override
    public void setCombineTextClipList(ArrayList<Clip> list) {

    }

    @Override
    public ArrayList<Clip> getCombineTextClipList() {
        // The cast requires mClip to implement ITextTemplateClip and throws ClassCastException
        // otherwise.
        return ((ITextTemplateClip) mClip).getCombineTextClipList();
    }

    @Override
    public String getFontPath() {
        return ((ITextTemplateClip) mClip).getFontPath();
    }

    @Override
    public void setFontPath(String path) {
        // The path goes to the process-wide native font registry, so getFontPath still reads its
        // value from mClip.
        NativeFontLibrary.addFonts(path);
    }

}
