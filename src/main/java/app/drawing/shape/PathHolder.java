/*
 * Keeps the drawing's strokes in an undo list and a redo list, along with the settings that each
 * new stroke copies when it starts: colour, width, eraser flag and shape type. TouchHandler starts
 * and extends strokes, drawAll paints them, and BrushOverlay changes settings and calls undo, redo
 * and clearAll. After every stroke start, undo and redo the ButtonStateListener gets the new
 * can-undo and can-redo flags. A mosaic bitmap, loaded by loadMosaic and recycled by clearAll,
 * fills unfilled shape-5 strokes.
 */
package app.drawing.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.cydalin.screen.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class PathHolder {

    /**
     * Strokes in drawing order; the last one is the stroke in progress and the first to be undone.
     * redoPaths works as a stack of undone strokes, the latest on top.
     */
    public List<ColorStroke> paths;
    public List<ColorStroke> redoPaths;
    public int color = Color.parseColor("#FFFE3F3F");
    /**
     * Width in dp; each stroke converts it to pixels for its paint.
     */
    public float strokeWidth = 7.5f;
    public boolean eraserMode = false;
    public Context context;
    public int width;
    public int height;
    /**
     * Ten floats: five x/y pairs written by computeCorners.
     */
    public float[] cornerPoints;
    public int shapeType = 0;
    public Bitmap mosaicBitmap;

    public ButtonStateListener listener;

    public PathHolder(Context context) {
        this.paths = new ArrayList<>();
        this.redoPaths = new ArrayList<>();
        this.cornerPoints = new float[10];

        this.context = context;
    }

    public void setListener(ButtonStateListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setEraser(boolean eraser) {
        this.eraserMode = eraser;
    }

    public boolean isEraser() {
        return eraserMode;
    }

    /**
     * Settings are copied when the stroke starts, so later colour or width changes affect only new
     * strokes. setFilled runs after setColor so an eraser's transparent paint is not overwritten.
     */
    public void startPath(float x, float y) {
        ColorStroke stroke = new ColorStroke(context);
        stroke.moveTo(x, y);
        stroke.setColor(color);
        stroke.setStrokeWidth(strokeWidth);
        stroke.setFilled(eraserMode);
        paths.add(stroke);

        if (listener != null) {
            listener.onUndoRedoChanged(canUndo(), canRedo());
        }
    }

    /**
     * Same as startPath, but the stroke is built for the given shape code.
     */
    public void startShapePath(float x, float y, int shapeType) {
        ColorStroke stroke = new ColorStroke(context, shapeType);
        stroke.moveTo(x, y);
        stroke.setColor(color);
        stroke.setStrokeWidth(strokeWidth);
        stroke.setFilled(eraserMode);
        paths.add(stroke);

        if (listener != null) {
            listener.onUndoRedoChanged(canUndo(), canRedo());
        }
    }

    /**
     * Both point methods are synchronized on the holder and do nothing while there are no strokes.
     */
    public synchronized void extendPath(PointF p) {
        if (getLastPath() != null) {
            getLastPath().freehandTo(p);
        }
    }

    public synchronized void addPoint(PointF p) {
        if (getLastPath() != null) {
            getLastPath().drawTo(p);
        }
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    // x/y pairs of the four corners and the centre of the drawing area
    public boolean computeCorners() {
        // E.g. width 1080 and height 2340 give (0,0), (1080,0), (1080,2340), (0,2340) and centre
        // (540,1170). The halving is float division, so width 1081 gives 540.5.
        cornerPoints[0] = 0;
        cornerPoints[1] = 0;
        cornerPoints[2] = cornerPoints[0] + width;
        cornerPoints[3] = 0;
        cornerPoints[4] = cornerPoints[0] + width;
        cornerPoints[5] = cornerPoints[1] + height;
        cornerPoints[6] = 0;
        cornerPoints[7] = cornerPoints[1] + height;
        cornerPoints[8] = cornerPoints[0] + width / 2.0f;
        cornerPoints[9] = cornerPoints[1] + height / 2.0f;
        return true;
    }

    public void drawAll(Canvas canvas) {
        // setMatrix replaces the canvas matrix with each stroke's own matrix. save/restore puts
        // back the caller's canvas state when the loop ends.
        canvas.save();
        for (ColorStroke stroke : paths) {
            canvas.setMatrix(stroke.getMatrix());
            drawStroke(canvas, stroke);
        }
        canvas.restore();
    }

    public void loadMosaic() {
        // Loads only when the bitmap is missing or no longer valid, for example after clearAll
        // recycled it. RGB_565 is used because the tile needs no alpha.
        if (!BitmapUtils.isValid(mosaicBitmap)) {
            mosaicBitmap = BitmapUtils.loadBitmap(context, R.drawable.ic_mosaic, Bitmap.Config.RGB_565);
        }
    }

    /**
     * Draws one stroke with its own paint, changing that paint's style, and for mosaic its shader,
     * as it goes. A stroke with no points draws nothing.
     */
    public final void drawStroke(Canvas canvas, ColorStroke stroke) {
        final ArrayList<PointF> points = stroke.getPoints();
        Paint paint = stroke.getPaint();

        // Drawing One Circle at Starting Point and One at ending Point
        if (points.size() > 1) {
            PointF point1 = points.get(0);
            paint.setStyle(Paint.Style.FILL);

            if (stroke.getShapeType() == 0) { // Free Style
                canvas.drawCircle(point1.x, point1.y, paint.getStrokeWidth() / 2, paint);
            }

            PointF lastPoint = points.get(points.size() - 1);
            // Freehand strokes and eraser strokes get a dot at the midpoint of their last two
            // points, radius half the stroke width, to round off the end. E.g. (10,20) and (14,28)
            // put the dot at (12,24).
            PointF lastPointSecond = points.get(points.size() - 2);

            if (stroke.getShapeType() == 0 || stroke.isFilled()) {
                // circle at the midpoint of the last two points
                canvas.drawCircle((lastPoint.x + lastPointSecond.x) / 2,
                        (lastPoint.y + lastPointSecond.y) / 2,
                        paint.getStrokeWidth() / 2, paint);
            }

            // An unfilled type-2 path is drawn filled; every other path is drawn as an outline.
            if (stroke.getShapeType() == 2 && !stroke.isFilled()) {
                paint.setStyle(Paint.Style.FILL);
            }
            else {
                paint.setStyle(Paint.Style.STROKE);
            }

            // The bitmap tile is used only for type 5 when the stroke is not an eraser and the
            // bitmap is still valid; otherwise the path is drawn plainly. The shader and filter
            // settings stay on the stroke's paint for later redraws.
            if (stroke.getShapeType() != 5 || stroke.isFilled() ||
                    !BitmapUtils.isValid(mosaicBitmap)) {
                // Default shape
                canvas.drawPath(stroke, paint);
            }
            else {
                // Mosaic
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setColor(Color.BLUE);
                final Shader shader = new BitmapShader(mosaicBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawPath(stroke, paint);
            }

        }
        else if (points.size() == 1) {
            // With only one point so far, a filled dot of half the stroke width marks the touch.
            PointF point1 = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point1.x, point1.y, paint.getStrokeWidth() / 2, paint);
            canvas.drawPath(stroke, paint);
        }
    }

    public boolean canUndo() {
        return this.paths != null && this.paths.size() > 0;
    }

    /**
     * Moves the newest stroke to the redo stack and returns how many strokes remain, e.g. 3
     * strokes gives 2. Returns -1 when there is nothing to undo.
     */
    public int undo() {
        if (paths != null) {
            int pathIndex = paths.size();
            if (pathIndex > 0) {
                ColorStroke path = paths.remove(pathIndex - 1);
                if (redoPaths != null) {
                    redoPaths.add(path);
                }
                pathIndex = paths.size();

                if (listener != null) {
                    listener.onUndoRedoChanged(canUndo(), canRedo());
                }
                return pathIndex;
            }
        }
        return -1;
    }

    public boolean canRedo() {
        return this.redoPaths != null && this.redoPaths.size() > 0;
    }

    /**
     * Mirror of undo: moves the newest undone stroke back and returns how many remain to redo, or
     * -1 when the redo stack is empty.
     */
    public int redo() {
        if (redoPaths != null) {
            int pathIndex = redoPaths.size();
            if (pathIndex > 0) {
                ColorStroke path = redoPaths.remove(pathIndex - 1);
                if (paths != null) {
                    paths.add(path);
                }
                pathIndex = redoPaths.size();

                if (listener != null) {
                    listener.onUndoRedoChanged(canUndo(), canRedo());
                }
                return pathIndex;
            }
        }
        return -1;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return this.shapeType;
    }

    public ColorStroke getLastPath() {
        // Returns null when there are no strokes; every caller checks for null.
        if (paths.size() <= 0) {
            return null;
        }
        return paths.get(paths.size() - 1);
    }

    /**
     * Empties both lists and recycles the mosaic bitmap. The colour goes back to red and the
     * listener is dropped, so undo/redo changes are no longer reported until setListener is called
     * again. The width, eraser flag and shape type are left as they were.
     */
    public void clearAll() {
        if (paths != null) {
            paths.clear();
        }

        if (redoPaths != null) {
            redoPaths.clear();
        }

        if (BitmapUtils.isValid(mosaicBitmap)) {
            BitmapUtils.recycle(mosaicBitmap);
        }

        color = Color.RED;
        listener = null;
    }

    public interface ButtonStateListener {
        void onUndoRedoChanged(boolean canUndo, boolean canRedo);
    }
}
