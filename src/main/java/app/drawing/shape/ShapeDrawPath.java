/*
 * Builds one user-drawn shape as an Android Path from a stream of touch points. drawTo picks a
 * builder by DRAWING_TOOL and passes each new point to it. Every shape builder other than freehand
 * keeps the first point as an anchor and only the latest point after it, then clears the path and
 * rebuilds the whole outline, so a drag redraws the shape live. Freehand instead appends one
 * smoothed segment per point and keeps every point. points and lastPoint are shared by all
 * builders: the first call on an empty list only records the anchor and moves the pen there.
 */
package app.drawing.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class ShapeDrawPath extends Path {

    /**
     * Read only by setStrokeWidth, to look up screen density for the dp-to-pixel conversion; it
     * must be set before that call.
     */
    public Context context;

    /**
     * Only stored and read back here; nothing in this class changes the paint style from it.
     */
    public boolean filled = false;

    /**
     * Kept in dp, because setStrokeWidth converts it only for the paint. arrowTo reads this raw
     * value to size the arrowhead. The default of 12 reaches the paint only once setStrokeWidth is
     * called.
     */
    public float strokeWidth = 12;

    // multi-point path
    public ArrayList<PointF> points = new ArrayList<>();
    /**
     * Latest accepted point. Each builder compares the next point with it and ignores a point that
     * has not moved, so repeated touch events add nothing.
     */
    public PointF lastPoint = null;
    /**
     * Turns on anti-aliasing and bitmap filtering; color and style keep Paint defaults here.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Values read by drawTo: 1 straight, 2 arrow, 3 circle, 4 rectangle, 6 star, 7 cubic outline.
     * Any other value, including the default 0 and 5, draws freehand.
     */
    public int DRAWING_TOOL = 0;

    /**
     * No code in this class assigns it, so getMatrix returns null unless a caller stores a matrix
     * here.
     */
    public Matrix matrix;

    /**
     * Scratch path for the arrowhead, created on first use and reset on every rebuild before it is
     * appended to this path.
     */
    public Path hPath;

    public ShapeDrawPath(Context context) {
        super();
        setContext(context);
    }

    public ShapeDrawPath(Context context, int shapeType) {
        super();
        DRAWING_TOOL = shapeType;
        setContext(context);
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public int pointCount() {
        return points.size();
    }

    public boolean isFilled() {
        return filled;
    }

    public Paint getPaint() {
        return paint;
    }


    // Straight line
    public final void straightTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {

            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > 0 || y > 0) {
                // Clears the outline from the previous drag step; the segment is redrawn from the
                // anchor each time.
                reset();
                PointF fp = points.get(0);
                moveTo(fp.x, fp.y);
                // Trims the list back to the anchor so it holds exactly [anchor, latest]
                // afterwards. For example, [A, B] plus C becomes [A, C].
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }
                lineTo(newPoint.x, newPoint.y);
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    // Star
    public final void starTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {

            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > 0 || y > 0) {
                reset();
                PointF fp = points.get(0);
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }

                // The star is first built with its axis pointing down the screen from the anchor.
                // The 90-degree offset then rotates that axis onto the drag direction.
                double angle = Math.atan2(newPoint.y - fp.y, newPoint.x - fp.x);
                float rotationDegree = (float) Math.toDegrees(angle) - 90;
                float startX = fp.x;
                float startY = fp.y;
                float endX = newPoint.x;
                float endY = newPoint.y;
                // Half the drag length, used as the outer radius. A 200 px drag gives outer radius
                // 100 and inner radius 50.
                float distance = (float) (Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)) / 2);

                float innerRadius = (distance / 2f);

                PointF outerTip = new PointF();
                PointF innerTip = new PointF();

                for (int i = 0; i < 5; i++) {
                    float angleDegrees = i * 72;
                    float outerX = (float) Math.cos(Math.toRadians(angleDegrees - 90)) * distance + fp.x;
                    // The added distance puts the unrotated centre one radius below the anchor, so
                    // tip 0 (at -90°) lands exactly on the anchor. After rotation about the
                    // anchor, the centre sits at the midpoint of the drag.
                    float outerY = (float) Math.sin(Math.toRadians(angleDegrees - 90)) * distance + fp.y + distance;

                    outerTip.x = outerX;
                    outerTip.y = outerY;


                    // Integer 72/2 is 36, so this is -54°. Each inner vertex lies half a
                    // point-step after its outer tip.
                    double innerAngleDegrees = (72 / 2) - 90;
                    float innerX = (float) Math.cos(Math.toRadians(angleDegrees + innerAngleDegrees)) * innerRadius + fp.x;
                    float innerY = (float) Math.sin(Math.toRadians(angleDegrees + innerAngleDegrees)) * innerRadius + fp.y + distance;

                    innerTip.x = innerX;
                    innerTip.y = innerY;

                    // outerTip and innerTip are reused objects, rotated in place. Each pass adds
                    // one outer and one inner vertex, giving ten vertices before close.
                    if (i == 0) {
                        rotatePoint(outerTip, fp, rotationDegree);
                        moveTo(outerTip.x, outerTip.y);
                    } else {
                        rotatePoint(outerTip, fp, rotationDegree);
                        lineTo(outerTip.x, outerTip.y);
                    }
                    rotatePoint(innerTip, fp, rotationDegree);
                    lineTo(innerTip.x, innerTip.y);
                }
                close();
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    // Arrow
    public final void arrowTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {

            PointF fp = points.get(0);
            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > 0 || y > 0) {
                reset();
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }

                // The head scales with the stroke width in dp. At the default 12, size is 72, the
                // half is 36 and the quarter is 18.
                float size = (strokeWidth * 3.0f * 2.0f);

                double radiansInDegrees1 = (size / 2.0f);
                double radiansInDegrees2 = (size / 4.0f);
                // With size 72, the angle is atan(0.25), about 14°. The length b is sqrt(5184 +
                // 324) - 5, about 69.2.
                double a = Math.atan(radiansInDegrees2 / size);
                double b = Math.sqrt((size * size) + ((radiansInDegrees1 * radiansInDegrees2) / 2.0f)) - 5;


                // Vector from the anchor to the tip. Rotating it by plus and minus the angle and
                // scaling it to b gives two base points behind the tip. The first triangle
                // therefore tapers from those points to the anchor and forms the shaft.
                float arrowReverseX = newPoint.x - fp.x;
                float arrowReverseY = newPoint.y - fp.y;

                double[] xy1 = rotateVector(arrowReverseX, arrowReverseY, a, true, b);
                double[] xy2 = rotateVector(arrowReverseX, arrowReverseY, -a, true, b);


                moveTo(fp.x, fp.y);
                lineTo((float) (newPoint.x - xy1[0]), (float) (newPoint.y - xy1[1]));
                lineTo((float) (newPoint.x - xy2[0]), (float) (newPoint.y - xy2[1]));
                close();


                // The head triangle uses a wider angle, atan(0.5) or about 26.6°, and a longer
                // side, sqrt(6480) or about 80.5. Its base therefore lies behind the shaft's end
                // and covers it.
                double a2 = Math.atan(radiansInDegrees1 / size);
                double b2 = Math.sqrt((size * size) + ((radiansInDegrees1 * radiansInDegrees1)));


                double[] xy3 = rotateVector(arrowReverseX, arrowReverseY, a2, true, b2);
                double[] xy4 = rotateVector(arrowReverseX, arrowReverseY, -a2, true, b2);


                if (hPath == null) {
                    hPath = new Path();
                }
                hPath.reset();
                hPath.moveTo(newPoint.x, newPoint.y);
                hPath.lineTo((float) (newPoint.x - xy4[0]), (float) (newPoint.y - xy4[1]));
                hPath.lineTo((float) (newPoint.x - xy3[0]), (float) (newPoint.y - xy3[1]));
                hPath.close();
                // Adds the head as a separate closed contour next to the shaft.
                addPath(hPath);

                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    // Circle
    public final void circleTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {
            PointF fp = points.get(0);
            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);

            if (x > 0 || y > 0) {

                float startX = Math.abs(newPoint.x - fp.x);
                float startY = Math.abs(newPoint.y - fp.y);
                // The drag segment is the diameter: centre at its midpoint, radius half its
                // length. Anchor (0,0) and point (60,80) give centre (30,40) and radius 50.
                float radius = (float) (Math.sqrt((startX * startX) + (startY * startY)) / 2);
                reset();
                moveTo(fp.x, fp.y);
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }
                addCircle((fp.x + newPoint.x) / 2, (fp.y + newPoint.y) / 2, radius, Direction.CCW);
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    // Rectangle
    public final void rectTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {
            // A threshold of zero means any movement triggers a rebuild.
            float constraintWidthAndHeight = 0;

            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > constraintWidthAndHeight || y > constraintWidthAndHeight) {

                reset();
                PointF fp = points.get(0);
                moveTo(fp.x, fp.y);
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }
                // The corners are ordered so addRect gets left < right and top < bottom. When
                // either coordinate matches the anchor, the rectangle has no area and is drawn as
                // a line instead. Anchor (100,100) and point (40,160) take the branch that adds
                // the rect (40,100,100,160).
                if (fp.x < newPoint.x && fp.y < newPoint.y) {
                    addRect(fp.x, fp.y, newPoint.x, newPoint.y, Direction.CCW);
                } else if (fp.x == newPoint.x) {
                    lineTo(newPoint.x, newPoint.y);
                } else if (fp.x < newPoint.x) {
                    if (fp.y < newPoint.y) {
                        addRect(fp.x, fp.y, newPoint.x, newPoint.y, Direction.CCW);
                    } else if (fp.y == newPoint.y) {
                        lineTo(newPoint.x, newPoint.y);
                    } else {
                        addRect(fp.x, newPoint.y, newPoint.x, fp.y, Direction.CCW);
                    }
                } else if (fp.y < newPoint.y) {
                    addRect(newPoint.x, fp.y, fp.x, newPoint.y, Direction.CCW);
                } else if (fp.y == newPoint.y) {
                    lineTo(newPoint.x, newPoint.y);
                } else {
                    addRect(newPoint.x, newPoint.y, fp.x, fp.y, Direction.CCW);
                }
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    // Cubic
    public final void cubicShapeTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {
            float constraintWidthAndHeight = 0;

            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > constraintWidthAndHeight || y > constraintWidthAndHeight) {
                reset();
                PointF fp = points.get(0);
                if (points.size() >= 2) {
                    points.clear();
                    points.add(fp);
                }

                double angle = Math.atan2(newPoint.y - fp.y, newPoint.x - fp.x);
                float rotationDegree = (float) Math.toDegrees(angle) - 90;

                float startX = newPoint.x;
                float startY = newPoint.y;
                float endX = fp.x;
                float endY = fp.y;

                // The full drag length scales every control point below.
                float distance = (float) (Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY)));

                moveTo(fp.x, fp.y);

                PointF cp1 = new PointF();
                PointF cp2 = new PointF();
                PointF ep = new PointF();

                // Each control and end point is given as a fraction of the drag length, in a frame
                // whose axis runs down from the anchor. It is then rotated about the anchor onto
                // the drag direction. The four segments mirror each other across that axis.
                cp1.set(fp.x - distance / 7, fp.y - distance / 5);
                cp2.set(fp.x - distance / 2, fp.y - 2 * distance / 15);
                ep.set(fp.x - 13 * distance / 28, fp.y + distance / 5);

                rotatePoint(cp1, fp, rotationDegree);
                rotatePoint(cp2, fp, rotationDegree);
                rotatePoint(ep, fp, rotationDegree);

                cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, ep.x, ep.y);

                cp1.set(fp.x - 3 * distance / 7, fp.y + 7 * distance / 15);
                cp2.set(fp.x - distance / 14, fp.y + 19 * distance / 30);
                // The lowest vertex, at 4/5 of the length, ends up 80% of the way from the anchor
                // toward the drag point once rotated.
                ep.set(fp.x, fp.y + 4 * distance / 5);

                rotatePoint(cp1, fp, rotationDegree);
                rotatePoint(cp2, fp, rotationDegree);
                rotatePoint(ep, fp, rotationDegree);

                cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, ep.x, ep.y);

                cp1.set(fp.x + distance / 14, fp.y + 19 * distance / 30);
                cp2.set(fp.x + 3 * distance / 7, fp.y + 7 * distance / 15);
                ep.set(fp.x + 13 * distance / 28, fp.y + distance / 5);

                rotatePoint(cp1, fp, rotationDegree);
                rotatePoint(cp2, fp, rotationDegree);
                rotatePoint(ep, fp, rotationDegree);

                cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, ep.x, ep.y);

                cp1.set(fp.x + distance / 2, fp.y - 2 * distance / 15);
                cp2.set(fp.x + distance / 7, fp.y - distance / 5);
                // Rotating about the anchor leaves this end point unchanged, so the outline closes
                // back on the anchor.
                ep.set(fp.x, fp.y);

                rotatePoint(cp1, fp, rotationDegree);
                rotatePoint(cp2, fp, rotationDegree);
                rotatePoint(ep, fp, rotationDegree);

                cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, ep.x, ep.y);
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }

    /**
     * Calls through drawTo hold this object's monitor, so concurrent drawTo calls on one path do
     * not interleave their edits of points and the path. Calling a builder directly takes no lock.
     */
    public synchronized void drawTo(PointF newPoint) {
        if (DRAWING_TOOL == 1) {
            straightTo(newPoint);
        } else if (DRAWING_TOOL == 3) {
            circleTo(newPoint);
        } else if (DRAWING_TOOL == 2) {
            arrowTo(newPoint);
        } else if (DRAWING_TOOL == 4) {
            rectTo(newPoint);
        }else if (DRAWING_TOOL == 6) {
            starTo(newPoint);
        }else if (DRAWING_TOOL == 7) {
            cubicShapeTo(newPoint);
        } else {
            freehandTo(newPoint);
        }

    }

    public synchronized void freehandTo(PointF newPoint) {
        if (points.size() == 0) {
            lastPoint = newPoint;
            moveTo(newPoint.x, newPoint.y);
            points.add(newPoint);
        } else {
            float x = Math.abs(newPoint.x - lastPoint.x);
            float y = Math.abs(newPoint.y - lastPoint.y);
            if (x > 0 || y > 0) {
                // The previous point is the control point and the midpoint is the end point, so
                // curves join smoothly at midpoints. Moving from (0,0) to (10,20) adds
                // quadTo(0,0,5,10). The path therefore ends at the midpoint before the latest
                // point.
                quadTo(lastPoint.x, lastPoint.y, (newPoint.x + lastPoint.x) / 2,
                        (newPoint.y + lastPoint.y) / 2);
                // Unlike the shape builders, freehand keeps every point, so the list grows with
                // the stroke.
                points.add(newPoint);
                lastPoint = newPoint;
            }
        }
    }


    // Rotates (cx, cy) by angle; when the flag is set the result is scaled to length r.
    public static double[] rotateVector(float cx, float cy, double angle, boolean clockwise, double r) {
        // The angle is in radians, unlike rotatePoint, which takes degrees. The result is returned
        // as [x, y].
        double x = cx * Math.cos(angle) - cy * Math.sin(angle);
        double y = cx * Math.sin(angle) + cy * Math.cos(angle);

        if (clockwise) {
            double len = Math.sqrt(x * x + y * y);
            x /= len;
            y /= len;

            x *= r;
            y *= r;
        }

        double[] r0 = new double[2];
        r0[0] = x;
        r0[1] = y;

        return r0;
    }


    /**
     * Mutates pointF in place, rotating it about centerPoint by degrees. On a y-down screen a
     * positive angle turns clockwise: (10,0) about (0,0) by 90 becomes (0,10).
     */
    public final void rotatePoint(PointF pointF, PointF centerPoint, float degree) {
        double angle = Math.toRadians(degree);

        double _rx = pointF.x - centerPoint.x;
        double _ry = pointF.y - centerPoint.y;

        double x = _rx * Math.cos(angle) - _ry * Math.sin(angle);
        double y = _rx * Math.sin(angle) + _ry * Math.cos(angle);

        pointF.x = (float) (x + centerPoint.x);
        pointF.y = (float) (y + centerPoint.y);
    }


    public Matrix getMatrix() {
        return matrix;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public int getShapeType() {
        return DRAWING_TOOL;
    }

    public void setStrokeWidth(float strokeSize) {
        this.strokeWidth = strokeSize;
        // The raw dp value is kept in strokeWidth, and only the paint gets pixels. context must be
        // non-null here, or dpToPx throws.
        paint.setStrokeWidth(dpToPx(context, strokeSize));
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. 12 dp
        // at density 2.625 is 31.5, plus 0.5 gives 32.
        return (int) ((dp * density) + 0.5f);
    }

}
