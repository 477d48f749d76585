/*
 * Lazily loads the transition-handle bitmaps and the mute and sound icons into static fields,
 * decoding each from application resources on first request. Every accessor and clearCache lock
 * the same class monitor, so a load and a clear never overlap. A cleared icon is decoded again on
 * its next request.
 */
package app.timeline.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import com.cydalin.ui.R;

import app.core.AppDelegate;

public class IconCache {

    public static Bitmap emptyNormalBitmap;
    public static Bitmap emptyPressedBitmap;
    public static Bitmap addedNormalBitmap;
    public static Bitmap addedPressedBitmap;
    public static BitmapDrawable muteIcon;
    public static BitmapDrawable soundIcon;

    /**
     * Decodes on the first call only; later calls return the same Bitmap until clearCache runs.
     * Resources come from the AppDelegate context, so that context must be available before the
     * first call.
     */
    public static synchronized Bitmap getAddedNormalBitmap() {
        if (addedNormalBitmap == null) {
            Resources res = AppDelegate.getInstance().getContext().getResources();
            addedNormalBitmap = BitmapFactory.decodeResource(
                    res, R.mipmap.ic_transition_added_normal);
        }
        return addedNormalBitmap;
    }

    public static synchronized Bitmap getAddedPressedBitmap() {
        if (addedPressedBitmap == null) {
            Resources res = AppDelegate.getInstance().getContext().getResources();
            addedPressedBitmap = BitmapFactory.decodeResource(
                    res, R.mipmap.ic_transition_added_pressed);
        }
        return addedPressedBitmap;
    }

    public static synchronized Bitmap getEmptyNormalBitmap() {
        if (emptyNormalBitmap == null) {
            Resources res = AppDelegate.getInstance().getContext().getResources();
            emptyNormalBitmap = BitmapFactory.decodeResource(
                    res, R.mipmap.ic_transition_empty_normal);
        }
        return emptyNormalBitmap;
    }

    public static synchronized Bitmap getEmptyPressedBitmap() {
        if (emptyPressedBitmap == null) {
            Resources res = AppDelegate.getInstance().getContext().getResources();
            emptyPressedBitmap = BitmapFactory.decodeResource(
                    res, R.mipmap.ic_transition_empty_pressed);
        }
        return emptyPressedBitmap;
    }

    /**
     * The drawable is cast to BitmapDrawable, so the resource must resolve to a bitmap or the cast
     * throws ClassCastException.
     */
    public static synchronized BitmapDrawable getMuteIcon() {
        if (muteIcon == null) {
            Context context = AppDelegate.getInstance().getContext();
            muteIcon = (BitmapDrawable) ContextCompat.getDrawable(
                    context, R.mipmap.timeline_mute_normal);
        }
        return muteIcon;
    }

    public static synchronized BitmapDrawable getSoundIcon() {
        if (soundIcon == null) {
            Context context = AppDelegate.getInstance().getContext();
            soundIcon = (BitmapDrawable) ContextCompat.getDrawable(
                    context, R.mipmap.timeline_sound_normal);
        }
        return soundIcon;
    }

    /**
     * Drops every cached reference, so each getter decodes a new copy on its next call.
     */
    public static synchronized void clearCache() {
        emptyNormalBitmap = null;
        emptyPressedBitmap = null;
        addedNormalBitmap = null;
        addedPressedBitmap = null;
        muteIcon = null;
        soundIcon = null;
    }
}
