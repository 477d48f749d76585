package com.cydalin.mid;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;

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

    /** Reads whether the file is a picture and its size (rotation applied for video). */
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
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            clip.setVideoSize(rotation % 180 == 0 ? new Size(width, height) : new Size(height, width));
        } catch (Exception e) {
            clip.setVideoSize(new Size(0, 0));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
