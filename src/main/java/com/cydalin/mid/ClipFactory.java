package com.cydalin.mid;

import android.graphics.BitmapFactory;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;

import app.util.VideoSize;

/**
 * Makes clips and transitions with fresh ids. A new clip has level 0 (not placed yet).
 */
public class ClipFactory {
    public final ClipIdHelper idHelper;

    public ClipFactory(ClipIdHelper idHelper) {
        this.idHelper = idHelper;
    }

    /** The class follows the type: media 1, 2, 4, 7, 9, 11; text 5, 14; template 12; effects 3, 6, 13, 15. */
    public Clip createClip(String path, int type) {
        Clip clip;
        switch (type) {
            case 5:
            case 14:
                clip = new TextClip(0, path);
                break;
            case 12:
                clip = new TextTemplateClip(0, path);
                break;
            case 3:
            case 6:
            case 13:
            case 15:
                clip = new EffectClip(0, path);
                break;
            default:
                MediaClip media = new MediaClip(0, path);
                if (type != 4) {
                    probeMedia(media, type);
                }
                clip = media;
                break;
        }
        clip.type = type;
        clip.setMid(idHelper.getMid(0));
        return clip;
    }

    /** A copy with new ids, for the copy and the two halves of a split. */
    public Clip copyClip(Clip clip) {
        Clip copy = (Clip) clip.copy();
        copy.setMid(idHelper.getMid(0));
        if (copy instanceof TextTemplateClip) {
            for (Clip item : ((TextTemplateClip) copy).getCombineTextClipList()) {
                item.setMid(idHelper.getMid(0));
            }
        }
        return copy;
    }

    public ClipTransition createTransition() {
        return new ClipTransition(idHelper.getMid(1));
    }

    /** Reads whether the file is a picture and its size (rotation applied for video, by VideoSize). */
    private static void probeMedia(MediaClip clip, int type) {
        String path = clip.getPath();
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (type == 7 || options.outWidth > 0 && options.outHeight > 0) {
            clip.setIsImage(true);
            clip.setVideoSize(new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)));
            return;
        }
        // The display size fitted to the preview box: only its ratio is used.
        clip.setVideoSize(VideoSize.getVideoSize(path));
    }
}
