/*
 * Draws a track's mute or sound icon inside given bounds and keeps the track together with the
 * clip views placed on it. The track and bounds are set through chained setters, and drawIcon
 * needs a non-null track.
 */
package app.timeline.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cydalin.mid.base.Track;
import com.cydalin.ui.R;

import java.util.LinkedList;
import java.util.List;

public class TrackIcon {

    public List<ClipView> clipViews;

    public Track track;

    public Rect bounds;
    /**
     * Half the configured icon size in pixels, using integer division; a size of 25 gives 12, so
     * the icon is drawn 24 px square.
     */
    public final int iconHalfSize;

    public TrackIcon(Context context) {
        iconHalfSize = context.getResources()
                .getDimensionPixelSize(R.dimen.track_setting_icon_size) / 2;
    }

    public List<ClipView> getClipViews() {
        return clipViews;
    }

    public Track getTrack() {
        return track;
    }

    /**
     * Returns a fixed sentinel value when no track is set.
     */
    public int getTrackType() {
        if (track == null) {
            return 1073741823;
        }
        return track.getTrackType();
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * The list is created on the first add, so getClipViews returns null until then.
     */
    public void addClipView(ClipView view) {
        if (clipViews == null) {
            clipViews = new LinkedList<>();
        }
        clipViews.add(view);
    }

    /**
     * Scales the cached icon into a square of side twice iconHalfSize, centered at two quarters of
     * the width and half the height. Example: bounds at (0, 0) that are 90 wide and 40 high, with
     * iconHalfSize 12, give a quarter of 22 and a center of (44, 20), so the icon fills (32, 8,
     * 56, 32).
     */
    public void drawIcon(Canvas canvas, Rect bounds, Paint paint) {
        int oneQuart = bounds.width() / 4;
        int centerY = bounds.height() / 2;
        Bitmap icon;
        if (track.getMute()) {
            icon = IconCache.getMuteIcon().getBitmap();
        } else {
            icon = IconCache.getSoundIcon().getBitmap();
        }
        canvas.drawBitmap(icon,
                new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                new Rect(bounds.left + oneQuart * 2 - iconHalfSize,
                        bounds.top + centerY - iconHalfSize,
                        bounds.left + oneQuart * 2 + iconHalfSize,
                        bounds.top + centerY + iconHalfSize), paint);
    }

    public TrackIcon setTrack(Track track) {
        this.track = track;
        return this;
    }

    public TrackIcon setBounds(Rect Rect) {
        bounds = Rect;
        return this;
    }
}
