/*
 * Turns single-finger touches on a DoodleView into stroke operations on the view's PathHolder. In
 * eraser mode a plain path is grown with freehandTo; otherwise a path of the holder's current
 * shape type is grown with drawTo. Down starts the stroke, move adds points, and up adds the last
 * point.
 */
package app.drawing.shape;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.cydalin.screen.recorder.view.brush.DoodleView;

/**
 * On touch, a new point is added to the current stroke of the view's PathHolder,
 * then invalidate() is called so the view redraws.
 */
public class TouchHandler {

    public final void beginStroke(PathHolder holder, float x, float y) {
        // The first point is added right after the stroke is created, so the stroke has a point
        // before any move arrives.
        if (holder.isEraser()) {
            holder.startPath(x, y);
            holder.extendPath(new PointF(x, y));
        }
        else {
            holder.startShapePath(x, y, holder.getShapeType());
            holder.addPoint(new PointF(x, y));
        }
    }

    public final void continueStroke(PathHolder holder, float x, float y) {
        if (holder.isEraser()) {
            holder.extendPath(new PointF(x, y));
        }
        else {
            holder.addPoint(new PointF(x, y));
        }
    }

    public final void endStroke(PathHolder holder, float x, float y) {
        // Skips the end point when there is no stroke or it has no points. It adds the point on
        // the last stroke directly, without the holder's synchronized methods.
        ShapeDrawPath lastPath = holder.getLastPath();
        if (lastPath != null && lastPath.pointCount() > 0) {
            if (holder.isEraser()) {
                lastPath.freehandTo(new PointF(x, y));
            }
            else {
                lastPath.drawTo(new PointF(x, y));
            }
        }
    }

    public boolean handleTouch(MotionEvent event, DoodleView doodleView) {
        PathHolder holder = doodleView.getPathHolder();
        // Returns false only when no holder is attached, so the view does not claim the gesture.
        // Multi-finger events are still consumed, but they change nothing and cause no redraw.
        if (holder == null) {
            return false;
        }

        if (event.getPointerCount() == 1) {
            // Prevents Multi Touch

            float eventX = event.getX();
            float eventY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(holder, eventX, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(holder, eventX, eventY);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke(holder, eventX, eventY);
                    break;
            }

            // Redraws after every single-finger event, including actions other than down, move and
            // up.
            doodleView.invalidate();
        }
        return true;
    }

}
