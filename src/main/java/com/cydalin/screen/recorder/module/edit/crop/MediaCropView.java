/*
 * Draws a crop box, with a rule-of-thirds grid and corner brackets, over an image area and lets
 * the user resize it by corners or edges, move it from its middle, or pinch to zoom. All geometry
 * is kept in view pixels in three rectangles. borderRect is the zoomed image centred in the view,
 * cropRect is the box the user sees, and savedCropRect is a reference box that fixed aspect ratios
 * are fitted into. Touch events go through getHandleAt, then applyDrag or applyPinchZoom, which
 * clamp cropRect to borderRect and turn it into normalised centre and size values. Those values go
 * to the CropListener, and setCropState turns such values back into pixels. The constructors
 * create the rectangles, and the first layout fills viewWidth and viewHeight, which setCropState
 * needs before it can place the box.
 */
package com.cydalin.screen.recorder.module.edit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;
import media.crop.ratio.AspectRatio;

public class MediaCropView extends View {

    /**
     * Current ratio; FORMAT_FREE and FORMAT_RESET let each edge move on its own, while any other
     * format keeps the box at its ratio while resizing.
     */
    public AspectRatio cropFormat = AspectRatio.FORMAT_FREE;

    /**
     * onCropChanged is sent on finger release and onCropEnded from resetCrop, both with the
     * normalised crop box. onZoomRotateEnded gets the zoom factor of a single pinch move.
     * onZoomRotateChanged gets the factors from setCropState, or the inverse factors that undo
     * them on reset.
     */
    public interface CropListener {
        void onCropChanged(float scale, float rotation,
                           float cx, float cy, float w, float h);
        void onCropEnded(float scale, float rotation,
                         float cx, float cy, float w, float h);
        void onZoomRotateChanged(float zoom, float rotation);
        void onZoomRotateEnded(float zoom, float rotation);
    }

    public CropListener listener;
    /**
     * Handle code from getHandleAt (0-8, or -1); with -1, applyDrag leaves the box unchanged apart
     * from clamping.
     */
    public int dragMode;
    /**
     * Centre of cropRect in view pixels.
     */
    public float centerX, centerY;
    /**
     * Crop size as a fraction of the zoomed image size.
     */
    public float normWidth, normHeight;
    /**
     * Crop centre as a fraction of the zoomed image, assuming that image is centred in the view.
     */
    public float normCenterX, normCenterY;
    /**
     * Image size at zoom 1, in the same pixel units as the view.
     */
    public float imageWidth, imageHeight;
    /**
     * Upper limit for the border box when zooming in.
     */
    public float maxWidth, maxHeight;
    /**
     * Zero until the first layout; layout only takes the view size while either value is still
     * zero.
     */
    public float viewWidth, viewHeight;
    /**
     * Total zoom, built up by multiplying each pinch factor in.
     */
    public float zoomScale = 1.0F;
    /**
     * Size of borderRect: the zoomed image size, no smaller than the unzoomed size and no larger
     * than maxWidth and maxHeight.
     */
    public float scaledWidth, scaledHeight;
    /**
     * Cached size of cropRect. resizeLeft and its siblings cap it to the border size before
     * clamping, and clampCropToBorder measures it again.
     */
    public float cropWidth, cropHeight;
    /**
     * Only setCropState and a reset change this; no touch gesture rotates.
     */
    public float rotation = 0.0F;
    /**
     * cropRect inset by 1.5 px, rebuilt on every draw to place the corner brackets.
     */
    public RectF cornerRect;
    public RectF cropRect;
    public RectF borderRect;
    /**
     * Last crop box large enough to keep, or after setCropState the whole border box; applyFormat
     * fits ratio boxes inside it.
     */
    public RectF savedCropRect;
    /**
     * Position of the previous touch sample; it is updated after each move, so every drag delta is
     * incremental.
     */
    public final PointF downPoint = new PointF();
    /**
     * Positions of the two pointers at the previous sample; a pinch compares their distance with
     * the current one.
     */
    public final PointF firstPointer = new PointF();
    public final PointF secondPointer = new PointF();
    /**
     * Never changed by gestures, so notifyZoomRotate reports the rotation last passed to
     * setCropState.
     */
    public float pendingRotation = 0.0F;
    /**
     * Zoom factor of the most recent pinch move, not the total zoom.
     */
    public float pendingZoom = 1.0F;
    public Paint maskPaint;
    public Paint cornerPaint;
    public Paint gridPaint;
    /**
     * True while savedCropRect still holds the border box from setCropState, so applyDrag does not
     * move it around with a small crop box.
     */
    public boolean restoreSaved;

    /**
     * Rebuilds the pixel boxes from normalised values (cx, cy, w, h as fractions of the zoomed
     * image). It must run after layout, because the centre depends on viewWidth and viewHeight.
     * Example: viewWidth 1080, imgW 800, zoom 1.2, cx 0.5 gives scaledW 960 and centerX 60 + 480 =
     * 540.
     */
    public void setCropState(float imgW, float imgH, float boundW, float boundH,
                             float cx, float cy, float w, float h,
                             float zoom, float rot, AspectRatio ratio) {
        // Sets both the pending and the current values, so the first report after this repeats the
        // given zoom and rotation.
        pendingRotation = rot;
        pendingZoom = zoom;
        rotation = pendingRotation;
        zoomScale = pendingZoom;
        normCenterX = cx;
        normCenterY = cy;
        normWidth = w;
        normHeight = h;
        imageWidth = imgW;
        imageHeight = imgH;
        maxWidth = boundW;
        maxHeight = boundH;
        if (ratio != null) {
            cropFormat = ratio;
        }

        // The border box is limited to the bound when the zoomed image exceeds it, and otherwise
        // uses the zoomed image size, never less than the unzoomed size. With imgW 800 and boundW
        // 1000, zoom 1.5 gives 1000 and zoom 1.2 gives 960.
        float scaledW = imgW * zoom;
        if (scaledW > boundW) {
            scaledWidth = boundW;
        } else {
            scaledWidth = Math.max(imgW, scaledW);
        }
        float scaledH = imgH * zoom;
        if (scaledH > boundH) {
            scaledHeight = boundH;
        } else {
            scaledHeight = Math.max(imgH, scaledH);
        }

        // An image narrower than the view is centred, so its left edge sits at (viewWidth -
        // scaledW) / 2. A wider one maps cx straight onto the view width. The unclamped scaledW
        // decides which case applies.
        if (scaledW > viewWidth) {
            centerX = viewWidth * cx;
        } else {
            centerX = (viewWidth - scaledW) / 2.0F + (cx * imgW) * zoom;
        }
        if (scaledH > viewHeight) {
            centerY = viewHeight * cy;
        } else {
            centerY = (viewHeight - scaledH) / 2.0F + (cy * imgH) * zoom;
        }

        if (cropRect == null) {
            cropRect = new RectF();
        }
        if (cornerRect == null) {
            cornerRect = new RectF();
        }
        if (borderRect == null) {
            borderRect = new RectF();
        }
        if (savedCropRect == null) {
            savedCropRect = new RectF();
        }

        // The box extends imgW * zoom * w to either side of the centre, half on each side, so w
        // 0.5 of a 960 px zoomed width gives 480 px.
        cropRect.left = centerX - imgW * zoom * w / 2.0F;
        cropRect.right = centerX + imgW * zoom * w / 2.0F;
        cropRect.top = centerY - imgH * zoom * h / 2.0F;
        cropRect.bottom = centerY + imgH * zoom * h / 2.0F;
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();

        // Enlarge a too small crop box to the minimum size, keeping its aspect ratio
        if (cropWidth < 120.0F && cropHeight < 120.0F) {
            cropRect.left -= (120.0F - cropWidth) / 2.0F;
            cropRect.right += (120.0F - cropWidth) / 2.0F;
            // The new height is 120 times the box's height-to-width ratio in image space. With
            // imgW 800, w 0.1, imgH 600 and h 0.1 the ratio is 0.75, so the height becomes 90
            // while the width becomes 120.
            cropRect.top = centerY - (imgH * h / (imgW * w) * 120.0F) / 2.0F;
            cropRect.bottom = centerY + (imgH * h / (imgW * w) * 120.0F) / 2.0F;
            // The normalised size grows by the same factor as the pixel box, so later reports
            // match what is drawn.
            normWidth *= cropRect.width() / cropWidth;
            normHeight *= cropRect.height() / cropHeight;
            cropWidth = cropRect.width();
            cropHeight = cropRect.height();
        }

        // Border box centred in the view with the clamped zoomed size.
        borderRect.left = (viewWidth - scaledWidth) / 2.0F;
        borderRect.right = (viewWidth + scaledWidth) / 2.0F;
        borderRect.top = (viewHeight - scaledHeight) / 2.0F;
        borderRect.bottom = (viewHeight + scaledHeight) / 2.0F;
        // Until the user makes a box of their own, ratio fitting starts from the whole border.
        savedCropRect.set(borderRect);
        restoreSaved = true;

        // A zoom of 1 with rotation 0 is not reported.
        if (listener != null && (zoom != 1.0F || rot != 0.0F)) {
            listener.onZoomRotateChanged(zoom, rot);
        }
        invalidate();
    }

    /**
     * Makes sure the rectangles exist, applies the given format (or the current one when ratio is
     * null), then reports the resulting box through onCropEnded, even when notify is false.
     */
    public void resetCrop(boolean notify, AspectRatio ratio) {
        if (cropRect == null) {
            cropRect = new RectF();
        }
        if (borderRect == null) {
            borderRect = new RectF();
        }
        if (savedCropRect == null) {
            savedCropRect = new RectF();
        }
        applyFormat(notify, ratio);
        if (listener != null) {
            listener.onCropEnded(zoomScale, rotation, normCenterX, normCenterY, normWidth, normHeight);
        }
        invalidate();
    }

    /**
     * super.layout runs first so that getWidth and getHeight are valid. Only the first layout with
     * a real size sets the box and border to the full view; later size changes are ignored because
     * viewWidth is then non-zero.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        if (viewHeight == 0.0F || viewWidth == 0.0F) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            cropRect.left = 0.0F;
            cropRect.top = 0.0F;
            cropRect.right = getWidth();
            cropRect.bottom = getHeight();
            cropWidth = cropRect.width();
            cropHeight = cropRect.height();
            borderRect.left = 0.0F;
            borderRect.top = 0.0F;
            borderRect.right = getWidth();
            borderRect.bottom = getHeight();
        }
    }

    /**
     * The rectangles are created by the constructors, so in practice both checks pass.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (cropRect != null && cornerRect != null) {
            drawGrid(canvas);
            drawCorners(canvas);
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture. A third or further
     * pointer makes the event be consumed without effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 2) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setDownPoint(event.getX(), event.getY());
                setFirstPointer(event.getX(), event.getY());
                // Keeps scrolling parents from taking over the drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragMode = getHandleAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // applyPinchZoom reads the stored pointers as the previous sample, so they must be
                // updated after it, not before.
                if (event.getPointerCount() == 2) {
                    applyPinchZoom(event);
                    setFirstPointer(event.getX(0), event.getY(0));
                    setSecondPointer(event.getX(1), event.getY(1));
                    notifyZoomRotate();
                } else {
                    // The down point is moved after the drag, so the next delta starts from this
                    // sample.
                    applyDrag(event.getX(), event.getY());
                    setDownPoint(event.getX(), event.getY());
                    setFirstPointer(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                setFirstPointer(event.getX(0), event.getY(0));
                setSecondPointer(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue dragging with the pointer that stays down
                int index = ((event.getAction() & 0xFF00) >> 8) - 1;
                // For a lifted pointer at index 0 the value is -1, and abs gives 1; for index 1 it
                // is 0. Either way the pointer still down is picked.
                setDownPoint(event.getX(Math.abs(index)), event.getY(Math.abs(index)));
                dragMode = getHandleAt(event.getX(Math.abs(index)), event.getY(Math.abs(index)));
                setSecondPointer(0.0F, 0.0F);
                break;
            // Clears both pointers and reports the final box once the last finger lifts.
            case MotionEvent.ACTION_UP:
                setFirstPointer(0.0F, 0.0F);
                setSecondPointer(0.0F, 0.0F);
                notifyCropEnd();
                invalidate();
                break;
        }
        return true;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Applies a ratio (the current one when ratio is null). It sets the border from the zoom, then
     * either resets to the full border or fits the largest box of the ratio, centred, inside
     * savedCropRect, and recomputes the normalised values.
     */
    public final void applyFormat(boolean notify, AspectRatio ratio) {
        if (ratio != null) {
            cropFormat = ratio;
        }
        switch (cropFormat) {
            case FORMAT_FREE:
                break;
            // Reset undoes the zoom and rotation only when a listener exists and notify is true.
            // The listener gets the inverse factors: zoomScale 2 gives 0.5 and rotation 90 gives
            // 270.
            case FORMAT_RESET:
                if (listener != null && notify) {
                    scaledWidth = imageWidth;
                    scaledHeight = imageHeight;
                    listener.onZoomRotateChanged(1.0F / zoomScale, 360.0F - rotation);
                    zoomScale = 1.0F;
                    rotation = 0.0F;
                }
                break;
            case FORMAT_11:
            case FORMAT_169:
            case FORMAT_916:
            case FORMAT_54:
            case FORMAT_45:
                break;
        }

        borderRect.left = (viewWidth - scaledWidth) / 2.0F;
        borderRect.top = (viewHeight - scaledHeight) / 2.0F;
        borderRect.right = (viewWidth + scaledWidth) / 2.0F;
        borderRect.bottom = (viewHeight + scaledHeight) / 2.0F;

        // An explicit reset request makes the crop, the saved box and the normalised values cover
        // the whole border and returns early. Without notify, reset falls through and behaves like
        // the free format.
        if (notify && ratio != null && ratio.isSameRatio(AspectRatio.FORMAT_RESET)) {
            cropRect.set(borderRect);
            savedCropRect.set(cropRect);
            restoreSaved = false;
            normCenterX = normCenterY = 0.5F;
            normWidth = normHeight = 1.0F;
            cropWidth = cropRect.width();
            cropHeight = cropRect.height();
            return;
        }

        // FORMAT_FREE and FORMAT_RESET match no case below, so for them cropRect stays as clamped
        // and only the normalised values are recomputed.
        clampCropToBorder();
        float saveW = savedCropRect.width();
        float saveH = savedCropRect.height();
        float ratioSaved = saveW / saveH;

        // Fit the largest box of the chosen ratio centred inside the saved crop box
        switch (cropFormat) {
            case FORMAT_169:
                // A saved box wider than the ratio loses width equally on both sides, otherwise it
                // loses height. Example: a box 900 by 300 and a ratio of 1.5 width per height give
                // delta 900 - 450 = 450, so 225 is cut from each side.
                if (ratioSaved > AspectRatio.FORMAT_169.getWidthPerHeight()) {
                    float delta = saveW - saveH * AspectRatio.FORMAT_169.getWidthPerHeight();
                    cropRect.left = savedCropRect.left + delta / 2.0F;
                    cropRect.right = savedCropRect.right - delta / 2.0F;
                    cropRect.top = savedCropRect.top;
                    cropRect.bottom = savedCropRect.bottom;
                } else {
                    float delta = saveH - saveW * AspectRatio.FORMAT_169.getHeightPerWidth();
                    cropRect.top = savedCropRect.top + delta / 2.0F;
                    cropRect.bottom = savedCropRect.bottom - delta / 2.0F;
                    cropRect.left = savedCropRect.left;
                    cropRect.right = savedCropRect.right;
                }
                break;
            case FORMAT_916:
                if (ratioSaved > AspectRatio.FORMAT_916.getWidthPerHeight()) {
                    float delta = saveW - saveH * AspectRatio.FORMAT_916.getWidthPerHeight();
                    cropRect.left = savedCropRect.left + delta / 2.0F;
                    cropRect.right = savedCropRect.right - delta / 2.0F;
                    cropRect.top = savedCropRect.top;
                    cropRect.bottom = savedCropRect.bottom;
                } else {
                    float delta = saveH - saveW * AspectRatio.FORMAT_916.getHeightPerWidth();
                    cropRect.top = savedCropRect.top + delta / 2.0F;
                    cropRect.bottom = savedCropRect.bottom - delta / 2.0F;
                    cropRect.left = savedCropRect.left;
                    cropRect.right = savedCropRect.right;
                }
                break;
            case FORMAT_11:
                if (ratioSaved > AspectRatio.FORMAT_11.getWidthPerHeight()) {
                    float delta = saveW - saveH * AspectRatio.FORMAT_11.getWidthPerHeight();
                    cropRect.left = savedCropRect.left + delta / 2.0F;
                    cropRect.right = savedCropRect.right - delta / 2.0F;
                    cropRect.top = savedCropRect.top;
                    cropRect.bottom = savedCropRect.bottom;
                } else {
                    float delta = saveH - saveW * AspectRatio.FORMAT_11.getHeightPerWidth();
                    cropRect.top = savedCropRect.top + delta / 2.0F;
                    cropRect.bottom = savedCropRect.bottom - delta / 2.0F;
                    cropRect.left = savedCropRect.left;
                    cropRect.right = savedCropRect.right;
                }
                break;
            case FORMAT_54:
                if (ratioSaved > AspectRatio.FORMAT_54.getWidthPerHeight()) {
                    float delta = saveW - saveH * AspectRatio.FORMAT_54.getWidthPerHeight();
                    cropRect.left = savedCropRect.left + delta / 2.0F;
                    cropRect.right = savedCropRect.right - delta / 2.0F;
                    cropRect.top = savedCropRect.top;
                    cropRect.bottom = savedCropRect.bottom;
                } else {
                    float delta = saveH - saveW * AspectRatio.FORMAT_54.getHeightPerWidth();
                    cropRect.top = savedCropRect.top + delta / 2.0F;
                    cropRect.bottom = savedCropRect.bottom - delta / 2.0F;
                    cropRect.left = savedCropRect.left;
                    cropRect.right = savedCropRect.right;
                }
                break;
            case FORMAT_45:
                if (ratioSaved > AspectRatio.FORMAT_45.getWidthPerHeight()) {
                    float delta = saveW - saveH * AspectRatio.FORMAT_45.getWidthPerHeight();
                    cropRect.left = savedCropRect.left + delta / 2.0F;
                    cropRect.right = savedCropRect.right - delta / 2.0F;
                    cropRect.top = savedCropRect.top;
                    cropRect.bottom = savedCropRect.bottom;
                } else {
                    float delta = saveH - saveW * AspectRatio.FORMAT_45.getHeightPerWidth();
                    cropRect.top = savedCropRect.top + delta / 2.0F;
                    cropRect.bottom = savedCropRect.bottom - delta / 2.0F;
                    cropRect.left = savedCropRect.left;
                    cropRect.right = savedCropRect.right;
                }
                break;
        }

        // The inverse of the centring in setCropState: viewWidth 1080, zoomed width 960 and
        // centerX 540 give (540 - 60) / 960 = 0.5. These divisions need a non-zero imageWidth and
        // imageHeight, which setCropState supplies.
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
        centerX = cropRect.left + cropWidth / 2.0F;
        normCenterX = (centerX + (zoomScale * imageWidth - viewWidth) / 2.0F) / (zoomScale * imageWidth);
        centerY = cropRect.top + cropHeight / 2.0F;
        normCenterY = (centerY + (zoomScale * imageHeight - viewHeight) / 2.0F) / (zoomScale * imageHeight);
        normWidth = cropWidth / (zoomScale * imageWidth);
        normHeight = cropHeight / (zoomScale * imageHeight);
    }

    public final void setDownPoint(float x, float y) {
        downPoint.x = x;
        downPoint.y = y;
    }

    public final void setFirstPointer(float x, float y) {
        firstPointer.x = x;
        firstPointer.y = y;
    }

    public final void setSecondPointer(float x, float y) {
        secondPointer.x = x;
        secondPointer.y = y;
    }

    /**
     * Changes the box by the movement since the previous sample, according to dragMode. It then
     * clamps the box to the border, updates the normalised values and keeps savedCropRect in step.
     */
    public final void applyDrag(float curX, float curY) {
        float dx = curX - downPoint.x;
        float dy = curY - downPoint.y;

        switch (dragMode) {
            case 0:
                // With a fixed ratio, a corner drag follows only horizontal movement, and the
                // height change is derived as dx times height per width.
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeTop(dy);
                    resizeLeft(dx);
                } else {
                    resizeCorner(dx, dx * cropFormat.getHeightPerWidth());
                }
                break;
            case 1:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeTop(dy);
                    resizeRight(dx);
                } else {
                    resizeCorner(dx, dx * cropFormat.getHeightPerWidth());
                }
                break;
            case 2:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeBottom(dy);
                    resizeLeft(dx);
                } else {
                    resizeCorner(dx, dx * cropFormat.getHeightPerWidth());
                }
                break;
            case 3:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeBottom(dy);
                    resizeRight(dx);
                } else {
                    resizeCorner(dx, dx * cropFormat.getHeightPerWidth());
                }
                break;
            case 4:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeTop(dy);
                } else {
                    resizeTopKeepRatio(dy);
                }
                break;
            case 5:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeBottom(dy);
                } else {
                    resizeBottomKeepRatio(dy);
                }
                break;
            case 6:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeLeft(dx);
                } else {
                    resizeLeftKeepRatio(dx);
                }
                break;
            case 7:
                if (cropFormat.isSameRatio(AspectRatio.FORMAT_FREE)
                        || cropFormat.isSameRatio(AspectRatio.FORMAT_RESET)) {
                    resizeRight(dx);
                } else {
                    resizeRightKeepRatio(dx);
                }
                break;
            // Moving the whole box: each edge is clamped against the border using the cached size,
            // and right and bottom are rebuilt from it, so the size never changes.
            case 8:
                cropRect.left += dx;
                if (cropRect.left < borderRect.left) {
                    cropRect.left = borderRect.left;
                }
                if (cropRect.left > borderRect.right - cropWidth
                        || cropRect.left == borderRect.right - cropWidth) {
                    cropRect.left = borderRect.right - cropWidth;
                }
                cropRect.top += dy;
                if (cropRect.top < borderRect.top) {
                    cropRect.top = borderRect.top;
                }
                if (cropRect.top > borderRect.bottom - cropHeight) {
                    cropRect.top = borderRect.bottom - cropHeight;
                }
                cropRect.right = cropRect.left + cropWidth;
                cropRect.bottom = cropRect.top + cropHeight;
                break;
        }

        clampCropToBorder();

        // The centre is measured from the cached size, which clampCropToBorder has just refreshed.
        centerX = cropRect.left + cropWidth / 2.0F;
        normCenterX = (centerX + (zoomScale * imageWidth - viewWidth) / 2.0F)
                / (zoomScale * imageWidth);
        centerY = cropRect.top + cropHeight / 2.0F;
        normCenterY = (centerY + (zoomScale * imageHeight - viewHeight) / 2.0F)
                / (zoomScale * imageHeight);

        // A box under 120 px in either direction does not replace the saved box. Instead the saved
        // box keeps its size, is recentred on the new centre and pushed back inside the border,
        // unless it still holds the border box from setCropState. A box of at least 120 px in both
        // directions becomes the new saved box.
        if (cropWidth < 120.0F || cropHeight < 120.0F) {
            if (!restoreSaved) {
                float halfW = savedCropRect.width() / 2.0F;
                float halfH = savedCropRect.height() / 2.0F;
                if (centerX - halfW < borderRect.left) {
                    centerX = borderRect.left + halfW;
                }
                if (centerX + halfW > borderRect.right) {
                    centerX = borderRect.right - halfW;
                }
                if (centerY - halfH < borderRect.top) {
                    centerY = borderRect.top + halfH;
                }
                if (centerY + halfH > borderRect.bottom) {
                    centerY = borderRect.bottom - halfH;
                }
                savedCropRect.left = centerX - halfW;
                savedCropRect.right = halfW + centerX;
                savedCropRect.top = centerY - halfH;
                savedCropRect.bottom = centerY + halfH;
            }
        } else {
            savedCropRect.set(cropRect);
            restoreSaved = false;
        }

        normWidth = cropWidth / (zoomScale * imageWidth);
        normHeight = cropHeight / (zoomScale * imageHeight);
        invalidate();
    }

    /**
     * The zoom factor is the new pointer distance over the previous one. Example: 200 px growing
     * to 240 gives 1.2, taking zoomScale from 1.5 to 1.8.
     */
    public final void applyPinchZoom(MotionEvent event) {
        float dist1 = (float) Math.hypot(secondPointer.x - firstPointer.x,
                secondPointer.y - firstPointer.y);
        float dist2 = (float) Math.hypot(event.getX(1) - event.getX(0),
                event.getY(1) - event.getY(0));
        pendingZoom = dist2 / dist1;
        zoomScale = zoomScale * pendingZoom;

        // Below zoom 1 the border keeps the unzoomed image size, though zoomScale itself may stay
        // under 1 until notifyCropEnd.
        if (zoomScale < 1.0F) {
            scaledWidth = imageWidth;
            scaledHeight = imageHeight;
        } else {
            scaledWidth = zoomScale * imageWidth;
            scaledHeight = zoomScale * imageHeight;
            if (scaledWidth > maxWidth) {
                scaledWidth = maxWidth;
            }
            if (scaledHeight > maxHeight) {
                scaledHeight = maxHeight;
            }
        }

        borderRect.left = (viewWidth - scaledWidth) / 2.0F;
        borderRect.right = (viewWidth + scaledWidth) / 2.0F;
        borderRect.top = (viewHeight - scaledHeight) / 2.0F;
        borderRect.bottom = (viewHeight + scaledHeight) / 2.0F;

        clampCropToBorder();
        // Refits the current ratio inside the saved box and recomputes the normalised values
        // against the new zoom.
        applyFormat(false, cropFormat);

        // Only a box larger than 120 px in both directions becomes the new saved box.
        if (cropWidth > 120.0F && cropHeight > 120.0F) {
            savedCropRect.set(cropRect);
            restoreSaved = false;
        }
    }

    /**
     * Sends the factor of the last pinch move, not the total zoom.
     */
    public final void notifyZoomRotate() {
        if (listener != null) {
            listener.onZoomRotateEnded(pendingZoom, pendingRotation);
        }
    }

    /**
     * The report carries zoomScale as it is; only afterwards, and only when a listener is set, is
     * a zoom below 1 raised back to 1.
     */
    public final void notifyCropEnd() {
        if (listener != null) {
            listener.onCropChanged(zoomScale, rotation, normCenterX, normCenterY, normWidth, normHeight);
            if (zoomScale <= 1.0F) {
                zoomScale = 1.0F;
            }
        }
    }

    /**
     * The cached width is taken after the edge moves but before clamping; applyDrag's
     * clampCropToBorder measures it again afterwards.
     */
    public final void resizeLeft(float dx) {
        cropRect.left += dx;
        getBorderEdgeWidth();
        clampLeft();
    }

    public final void resizeRight(float dx) {
        cropRect.right += dx;
        getBorderEdgeWidth();
        clampRight();
    }

    public final void resizeTop(float dy) {
        cropRect.top += dy;
        getBorderEdgeHeight();
        clampTop();
    }

    public final void resizeBottom(float dy) {
        cropRect.bottom += dy;
        getBorderEdgeHeight();
        clampBottom();
    }

    /**
     * Tries the new left edge on a copy, then trims the top and bottom equally so the height
     * matches the ratio. Example: a 400 by 300 trial with height per width 0.5 targets 200, so 50
     * comes off each side. The trial is dropped, leaving the box unchanged, when both sides fall
     * under 120 or it leaves the border.
     */
    public final void resizeLeftKeepRatio(float dx) {
        if (cropRect.left + dx < borderRect.left) {
            dx = borderRect.left - cropRect.left;
        }
        RectF tmp = new RectF();
        tmp.set(cropRect);
        tmp.left += dx;
        float verticalDelta = (tmp.height() - tmp.width() * cropFormat.getHeightPerWidth()) / 2.0F;
        tmp.top += verticalDelta;
        tmp.bottom -= verticalDelta;
        if (tmp.bottom - tmp.top < 120.0F && tmp.right - tmp.left < 120.0F) {
            return;
        }
        if (tmp.left < borderRect.left || tmp.right > borderRect.right
                || tmp.top < borderRect.top || tmp.bottom > borderRect.bottom) {
            return;
        }
        cropRect.set(tmp);
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * Same as resizeLeftKeepRatio but for the right edge; the step is first limited so the edge
     * cannot pass the border.
     */
    public final void resizeRightKeepRatio(float dx) {
        if (cropRect.right + dx > borderRect.right) {
            dx = borderRect.right - cropRect.right;
        }
        RectF tmp = new RectF();
        tmp.set(cropRect);
        tmp.right += dx;
        float verticalDelta = (tmp.height() - tmp.width() * cropFormat.getHeightPerWidth()) / 2.0F;
        tmp.top += verticalDelta;
        tmp.bottom -= verticalDelta;
        if (tmp.bottom - tmp.top < 120.0F && tmp.right - tmp.left < 120.0F) {
            return;
        }
        if (tmp.left < borderRect.left || tmp.right > borderRect.right
                || tmp.top < borderRect.top || tmp.bottom > borderRect.bottom) {
            return;
        }
        cropRect.set(tmp);
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * Moves the top edge on a copy and trims the left and right equally to match the ratio. The
     * result is dropped when too small in both directions or outside the border.
     */
    public final void resizeTopKeepRatio(float dy) {
        if (cropRect.top + dy < borderRect.top) {
            dy = borderRect.top - cropRect.top;
        }
        RectF tmp = new RectF();
        tmp.set(cropRect);
        tmp.top += dy;
        float horizontalDelta = (tmp.width() - tmp.height() * cropFormat.getWidthPerHeight()) / 2.0F;
        tmp.left += horizontalDelta;
        tmp.right -= horizontalDelta;
        if (tmp.bottom - tmp.top < 120.0F && tmp.right - tmp.left < 120.0F) {
            return;
        }
        if (tmp.left < borderRect.left || tmp.right > borderRect.right
                || tmp.top < borderRect.top || tmp.bottom > borderRect.bottom) {
            return;
        }
        cropRect.set(tmp);
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * Same as resizeTopKeepRatio for the bottom edge, with the step limited at the border's
     * bottom.
     */
    public final void resizeBottomKeepRatio(float dy) {
        if (cropRect.bottom + dy > borderRect.bottom) {
            dy = borderRect.bottom - cropRect.bottom;
        }
        RectF tmp = new RectF();
        tmp.set(cropRect);
        tmp.bottom += dy;
        float horizontalDelta = (tmp.width() - tmp.height() * cropFormat.getWidthPerHeight()) / 2.0F;
        tmp.left += horizontalDelta;
        tmp.right -= horizontalDelta;
        if (tmp.bottom - tmp.top < 120.0F && tmp.right - tmp.left < 120.0F) {
            return;
        }
        if (tmp.left < borderRect.left || tmp.right > borderRect.right
                || tmp.top < borderRect.top || tmp.bottom > borderRect.bottom) {
            return;
        }
        cropRect.set(tmp);
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * Caches the crop width, capped to the border width; the clamp methods read this cached value.
     */
    private void getBorderEdgeWidth() {
        cropWidth = cropRect.width();
        if (cropWidth > borderRect.width()) {
            cropWidth = borderRect.width();
        }
    }

    private void getBorderEdgeHeight() {
        cropHeight = cropRect.height();
        if (cropHeight > borderRect.height()) {
            cropHeight = borderRect.height();
        }
    }

    /**
     * Keeps the left edge inside the border, and when the cached width is under 120 pulls it to
     * 120 px left of the right edge. Example: right 500 gives left 380. A later clampCropToBorder
     * can still trim that edge back to the border.
     */
    public final void clampLeft() {
        if (cropRect.left < borderRect.left) {
            cropRect.left = borderRect.left;
        }
        if (cropWidth < 120.0F) {
            cropRect.left = cropRect.right - 120.0F;
        }
    }

    /**
     * Mirror of clampLeft: the right edge is clamped to the border, or pushed to 120 px right of
     * the left edge.
     */
    public final void clampRight() {
        if (cropRect.right > borderRect.right) {
            cropRect.right = borderRect.right;
        }
        if (cropWidth < 120.0F) {
            cropRect.right = cropRect.left + 120.0F;
        }
    }

    /**
     * Vertical counterpart of clampLeft, measured up from the bottom edge.
     */
    public final void clampTop() {
        if (cropRect.top < borderRect.top) {
            cropRect.top = borderRect.top;
        }
        if (cropHeight < 120.0F) {
            cropRect.top = cropRect.bottom - 120.0F;
        }
    }

    /**
     * Vertical counterpart of clampRight, measured down from the top edge.
     */
    public final void clampBottom() {
        if (cropRect.bottom > borderRect.bottom) {
            cropRect.bottom = borderRect.bottom;
        }
        if (cropHeight < 120.0F) {
            cropRect.bottom = cropRect.top + 120.0F;
        }
    }

    /**
     * Cuts the box down to where it overlaps the border. If nothing valid is left, the box becomes
     * the whole border. The cached size is then measured again.
     */
    public final void clampCropToBorder() {
        if (cropRect.left < borderRect.left) {
            cropRect.left = borderRect.left;
        }
        if (cropRect.right > borderRect.right) {
            cropRect.right = borderRect.right;
        }
        if (cropRect.top < borderRect.top) {
            cropRect.top = borderRect.top;
        }
        if (cropRect.bottom > borderRect.bottom) {
            cropRect.bottom = borderRect.bottom;
        }
        if (cropRect.isEmpty()) {
            cropRect.set(borderRect);
        }
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * dy is derived from dx, and its sign is flipped for corners 1 and 2 so the height grows
     * whenever the width grows. Example: corner 3 with dx 30 and height per width 0.5 moves right
     * by 30 and bottom by 15. A result under 120 in both directions, or outside the border, is
     * dropped.
     */
    public final void resizeCorner(float dx, float dy) {
        RectF tmp = new RectF();
        tmp.set(cropRect);
        switch (dragMode) {
            case 0:
                tmp.top += dy;
                tmp.left += dx;
                break;
            case 1:
                tmp.top -= dy;
                tmp.right += dx;
                break;
            case 2:
                tmp.bottom -= dy;
                tmp.left += dx;
                break;
            case 3:
                tmp.bottom += dy;
                tmp.right += dx;
                break;
        }
        if (tmp.bottom - tmp.top < 120.0F && tmp.right - tmp.left < 120.0F) {
            return;
        }
        if (tmp.left < borderRect.left || tmp.right > borderRect.right
                || tmp.top < borderRect.top || tmp.bottom > borderRect.bottom) {
            return;
        }
        cropRect.set(tmp);
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
    }

    /**
     * Two lines at the thirds in each direction, then the four sides of the box.
     */
    public final void drawGrid(Canvas canvas) {
        float colStep = cropRect.width() / 3.0F;
        canvas.drawLine(cropRect.left + colStep, cropRect.top,
                cropRect.left + colStep, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.right - colStep, cropRect.top,
                cropRect.right - colStep, cropRect.bottom, gridPaint);

        float rowStep = cropRect.height() / 3.0F;
        canvas.drawLine(cropRect.left, cropRect.top + rowStep,
                cropRect.right, cropRect.top + rowStep, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom - rowStep,
                cropRect.right, cropRect.bottom - rowStep, gridPaint);

        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, gridPaint);

        canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom, gridPaint);
    }

    /**
     * Each bracket arm runs 30 px inward and 3 px past the corner, half the 6 px corner stroke, so
     * the two arms of a bracket overlap where they meet.
     */
    public final void drawCorners(Canvas canvas) {
        cornerRect.left = cropRect.left + 1.5F;
        cornerRect.top = cropRect.top + 1.5F;
        cornerRect.right = cropRect.right - 1.5F;
        cornerRect.bottom = cropRect.bottom - 1.5F;

        canvas.drawLine(cornerRect.left, cornerRect.top - 3.0F,
                cornerRect.left, cornerRect.top + 30.0F, cornerPaint);
        canvas.drawLine(cornerRect.left - 3.0F, cornerRect.top,
                cornerRect.left + 30.0F, cornerRect.top, cornerPaint);
        canvas.drawLine(cornerRect.right - 30.0F, cornerRect.top,
                cornerRect.right + 3.0F, cornerRect.top, cornerPaint);
        canvas.drawLine(cornerRect.right, cornerRect.top - 3.0F,
                cornerRect.right, cornerRect.top + 30.0F, cornerPaint);
        canvas.drawLine(cornerRect.right, cornerRect.bottom - 30.0F,
                cornerRect.right, cornerRect.bottom + 3.0F, cornerPaint);
        canvas.drawLine(cornerRect.right - 30.0F, cornerRect.bottom,
                cornerRect.right + 3.0F, cornerRect.bottom, cornerPaint);
        canvas.drawLine(cornerRect.left - 3.0F, cornerRect.bottom,
                cornerRect.left + 30.0F, cornerRect.bottom, cornerPaint);
        canvas.drawLine(cornerRect.left, cornerRect.bottom - 30.0F,
                cornerRect.left, cornerRect.bottom + 3.0F, cornerPaint);
    }

    // Returns 0-3 for the corners, 4-7 for the top, bottom, left and right edges,
    // 8 for the inner area that moves the box, and -1 when nothing is hit
    public final int getHandleAt(float x, float y) {
        // Hit zones are thirds of the cached box size, and edge and corner zones reach 30 px
        // outside the box. The middle zone is tested first and the corners last, so a point on a
        // shared boundary goes to the first match.
        float horizontalThird = cropWidth / 3.0F;
        float verticalThird = cropHeight / 3.0F;

        if (x >= cropRect.left + horizontalThird && x <= cropRect.right - horizontalThird
                && y >= cropRect.top + verticalThird && y <= cropRect.bottom - verticalThird) {
            return 8;
        }
        if (x > cropRect.left + horizontalThird && x < cropRect.right - horizontalThird
                && y >= cropRect.top - 30.0F && y < cropRect.top + verticalThird) {
            return 4;
        }
        if (x > cropRect.left + horizontalThird && x < cropRect.right - horizontalThird
                && y > cropRect.bottom - verticalThird && y <= cropRect.bottom + 30.0F) {
            return 5;
        }
        if (y > cropRect.top + verticalThird && y < cropRect.bottom - verticalThird
                && x >= cropRect.left - 30.0F && x < cropRect.left + horizontalThird) {
            return 6;
        }
        if (y > cropRect.top + verticalThird && y < cropRect.bottom - verticalThird
                && x > cropRect.right - horizontalThird && x <= cropRect.right + 30.0F) {
            return 7;
        }
        // Example: a 300 px box at (100,100) has thirds of 100. The point (150,90) misses the top
        // edge zone, which needs x above 200, but falls in corner 0.
        if (x >= cropRect.left - 30.0F && x <= cropRect.left + horizontalThird
                && y > cropRect.top - 30.0F && y < cropRect.top + verticalThird) {
            return 0;
        }
        if (x > cropRect.right - horizontalThird && x <= cropRect.right + 30.0F
                && y >= cropRect.top - 30.0F && y < cropRect.top + verticalThird) {
            return 1;
        }
        if (x >= cropRect.left - 30.0F && x <= cropRect.left + horizontalThird
                && y > cropRect.bottom - verticalThird && y <= cropRect.bottom + 30.0F) {
            return 2;
        }
        if (x > cropRect.right - horizontalThird && x <= cropRect.right + 30.0F
                && y > cropRect.bottom - verticalThird && y < cropRect.bottom + 30.0F) {
            return 3;
        }
        return -1;
    }

    /**
     * Creates any missing rectangles, which layout and onDraw rely on, and the paints. The corners
     * use the brand colour with a 6 px stroke and the grid a translucent 3 px line. setAlpha(150)
     * replaces the alpha parsed from the mask colour string.
     */
    public final void initPaints(Context context) {
        if (cropRect == null) {
            cropRect = new RectF();
        }
        if (cornerRect == null) {
            cornerRect = new RectF();
        }
        if (borderRect == null) {
            borderRect = new RectF();
        }
        if (savedCropRect == null) {
            savedCropRect = new RectF();
        }

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(ResourceUtils.getColor(R.color.public_color_brand));
        cornerPaint.setStrokeWidth(6.0F);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#60FFFFFF"));
        gridPaint.setStrokeWidth(3.0F);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#B0000000"));
        maskPaint.setAlpha(150);
    }

    /**
     * Each constructor calls initPaints, so the rectangles and paints exist before the first
     * layout or draw.
     */
    public MediaCropView(Context context) {
        super(context);
        initPaints(context);
    }

    public MediaCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MediaCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }
}
