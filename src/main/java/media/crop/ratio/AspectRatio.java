/*
 * Lists the crop aspect ratios as width:height pairs. Two entries are special: FORMAT_RESET stores
 * -1:-1 and FORMAT_FREE stores 0:0. Pairs from stored crop data are mapped back to a constant by
 * fromRatio.
 */
package media.crop.ratio;

public enum AspectRatio {
    /** 重置 */
    FORMAT_RESET(-1, -1),
    /****自由*/
    FORMAT_FREE(0, 0),
    /**1:1*/
    FORMAT_11(1, 1),
    /**4:5*/
    FORMAT_45(4, 5),
    /**16:9*/
    FORMAT_169(16, 9),
    /**9:16*/
    FORMAT_916(9, 16),
    /**5:4*/
    FORMAT_54(5, 4);

    public final int widthRatio;
    public final int heightRatio;

    AspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    /**
     * Uses float division, so FORMAT_FREE yields NaN (0f/0) and FORMAT_RESET yields 1.
     */
    public float getHeightPerWidth() {
        return (heightRatio * 1.0f) / widthRatio;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    public float getWidthPerHeight() {
        return (widthRatio * 1.0f) / heightRatio;
    }

    public boolean isSameRatio(AspectRatio otherRatio) {
        return widthRatio == otherRatio.getWidthRatio()
                && heightRatio == otherRatio.getHeightRatio();
    }

    /**
     * Linear search over all constants. Any pair that matches no constant, such as 3:2, falls back
     * to FORMAT_FREE, while -1:-1 still maps to FORMAT_RESET.
     */
    public static AspectRatio fromRatio(int widthRatio, int heightRatio) {
        for (AspectRatio ratio : AspectRatio.values()) {
            if (ratio.widthRatio == widthRatio && ratio.heightRatio == heightRatio) {
                return ratio;
            }
        }
        return FORMAT_FREE;
    }
}
