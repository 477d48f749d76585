/*
 * Gathers the canvas settings for the canvas UI: format type constants, a size calculation for
 * each format, and factories for the ratio list, color palette, blur icons and progress steps.
 * Every factory builds a new array or list on each call, so a caller can change what it gets
 * without affecting other callers.
 */
package canvas.ui;

import com.cydalin.mid.base.Size;
import com.cydalin.screen.recorder.R;

import app.event.CanvasFormat;
import app.util.SystemUtils;

import java.util.ArrayList;

public class CanvasHelper {

    /**
     * 获取画布默认宽度
     */
    public final static int DEFAULT_WIDTH = SystemUtils.dpToPx(375);

    /**
     * Fallback height, paired with DEFAULT_WIDTH when a video dimension is zero. Both are computed
     * once from SystemUtils.dpToPx when the class loads.
     */
    public final static int DEFAULT_HEIGHT = SystemUtils.dpToPx(307);


    /**
     * 计算画布大小
     *
     * @param formatType 画布样式
     * @param width      视频宽度
     * @param height     视频高度
     * @return 画布内容宽高
     */
    public static Size calcSize(int formatType, int width, int height) {
        // Each format keeps the input height and derives the width, except FORMAT_16_9, which
        // ignores the input and starts from DEFAULT_WIDTH. For a 1080x1920 input, FORMAT_1_1 gives
        // 1920x1920, FORMAT_4_5 gives 1536x1920, FORMAT_5_4 gives 2400x1920 and FORMAT_9_16 gives
        // 1080x1920.
        int canvasWidth, canvasHeight;
        double ratio = 9 / 16.0;
        // A zero in either dimension replaces both with the defaults, so the format math never
        // starts from a zero size.
        if (width == 0 || height == 0) {
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }
        switch (formatType) {
            // Unknown format types fall through to FORMAT_NONE and return the input size
            // unchanged.
            default:
            case CanvasHelper.FORMAT_NONE:
                canvasWidth = width;
                canvasHeight = height;
                break;
            case CanvasHelper.FORMAT_1_1:
            case CanvasHelper.FORMAT_WATERMARK:
                canvasWidth = height;
                canvasHeight = height;
                break;
            case CanvasHelper.FORMAT_4_5:
                canvasWidth = (int) (height * 0.8);
                canvasHeight = height;
                break;
            case CanvasHelper.FORMAT_5_4:
                canvasWidth = (int) (height * 5 / 4.0);
                canvasHeight = height;
                break;
            case CanvasHelper.FORMAT_16_9:
                canvasWidth = DEFAULT_WIDTH;
                // DEFAULT_WIDTH times 9/16, truncated to whole pixels.
                canvasHeight = (int) (canvasWidth * ratio);
                break;
            case CanvasHelper.FORMAT_9_16:
                canvasWidth = (int) (height * ratio);
                canvasHeight = height;
                break;
        }
        return new Size(canvasWidth, canvasHeight);
    }

    public static final int FORMAT_NONE = 0;

    public static final int FORMAT_1_1 = 1;

    public static final int FORMAT_4_5 = 2;

    public static final int FORMAT_16_9 = 3;

    public static final int FORMAT_9_16 = 4;

    public static final int FORMAT_WATERMARK = 5;

    public static final int FORMAT_5_4 = 6;

    public static float[] getProgressSteps() {
        return new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f};
    }


    /**
     * This order is the item order in RatioAdapter, so FORMAT_16_9 sits at index 4.
     * FORMAT_WATERMARK is not offered.
     */
    public static ArrayList<CanvasFormat> getRatioList() {
        ArrayList<CanvasFormat> ratioList = new ArrayList<>();
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_NONE, R.drawable.icon_canvas_format_none, "none"));
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_1_1, R.drawable.icon_canvas_format_11, "1:1"));
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_4_5, R.drawable.icon_canvas_format_45, "4:5"));
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_5_4, R.drawable.icon_canvas_format_54, "5:4"));
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_16_9, R.drawable.icon_canvas_format_169, "16:9"));
        ratioList.add(new CanvasFormat(CanvasHelper.FORMAT_9_16, R.drawable.icon_canvas_format_916, "9:16"));
        return ratioList;
    }

    /**
     * ColorAdapter shows these in order and gives index 0 its own icon instead of a tint, so the
     * first entry must stay first.
     */
    public static int[] getColorPalette() {
        return new int[]{0xffffffff, 0xffd9d9d9, 0xffa8a8a8, 0xff545454, 0xff262626,
                0xff000000, 0xffa30000, 0xffff0000, 0xffff5500, 0xffff8c00, 0xffffa300,
                0xffff9e4f, 0xffffcf69, 0xffffff00, 0xffffff95, 0xffccff2f,
                0xff8aff00, 0xff00c105, 0xff0b9836, 0xff00621e, 0xff004a3e,
                0xff60d380, 0xff6bdcff, 0xff01c3ff, 0xff008aff,
                0xff0066ff, 0xff003ebb, 0xff002ab1, 0xff4500e1, 0xff420080,
                0xff5c00b2, 0xff9e36ff, 0xffbe00e7, 0xffca00a2, 0xffff3ed9,
                0xffff2f74, 0xffff6b91, 0xffff8db8, 0xff796947, 0xff683300, 0xff401f00};
    }

    /**
     * Five icons, indexed in step with BlurAdapter's values array.
     */
    public static int[] getBlurIcons() {
        return new int[]{R.drawable.adjust_blur10,
                R.drawable.adjust_blur25,
                R.drawable.adjust_blur50,
                R.drawable.adjust_blur75,
                R.drawable.adjust_blur100};
    }

}
