/*
 * Holds one canvas format choice: a CanvasHelper FORMAT_* type, the drawable resource used as its
 * icon and its label text. CanvasHelper.getRatioList builds these, and RatioAdapter binds them and
 * matches the type to find its selected row.
 */
package app.event;

public class CanvasFormat {

    public int canvasType;

    public int drawable;

    public String text;

    public CanvasFormat(int canvasType, int drawable, String text) {
        this.canvasType = canvasType;
        this.drawable = drawable;
        this.text = text;
    }

    public int getCanvasType() {
        return canvasType;
    }

    public void setCanvasType(int canvasType) {
        this.canvasType = canvasType;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
