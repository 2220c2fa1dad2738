/*
 * Converts dp values to pixels and works out the vertical bands of a timeline from the view
 * height. The constructor fixes label and spacing sizes for one density. updateMetrics must run
 * with the current height before the content getters return anything but zero, and each call
 * overwrites every band.
 */
package com.dortedex.lib.timeline.content;

public class MetricsHelper {
    private final float GOLDEN_RATIO = 0.618034f;
    private final float DENSITY;
    private final int SPACE_BOTTOM;
    private final int MIN_CHILD_TOP;
    private final int MIN_CHILD_HEIGHT;

    public final int TIME_LABEL_TEXT_SIZE;
    public final int TIME_LABEL_TEXT_HEIGHT;
    public final int LABEL_TO_LINE_MARGIN;
    public final int MIN_PIXEL_MARKER_INTERVAL;

    private int contentTop = 0;
    private int contentBottom = 0;
    private int childContentTop = 0;
    private int childContentBottom = 0;
    private int goldenChildContentTop = 0;
    private int goldenChildContentBottom = 0;
    private int goldenChildContentHeight = 0;

    public MetricsHelper(float density, int childSpaceBottom) {
        DENSITY = density;
        SPACE_BOTTOM = childSpaceBottom;

        TIME_LABEL_TEXT_SIZE = dp(12);
        TIME_LABEL_TEXT_HEIGHT = dp(14);
        LABEL_TO_LINE_MARGIN = dp(6);

        MIN_CHILD_TOP = TIME_LABEL_TEXT_HEIGHT * 2 + LABEL_TO_LINE_MARGIN;
        MIN_CHILD_HEIGHT = dp(10);
        MIN_PIXEL_MARKER_INTERVAL = dp(100);
    }

    public int getContentTop() {
        return 0;
    }

    /**
     * Rounds to the nearest pixel; for example, density 2.0 turns 14 into 28.
     */
    public int dp(int dp) {
        return Math.round(DENSITY * dp);
    }

    public int getContentBottom() {
        return contentBottom;
    }

    public int getChildContentTop() {
        return childContentTop;
    }

    public int getGoldenChildContentTop() {
        return goldenChildContentTop;
    }

    public int getChildContentBottom() {
        return childContentBottom;
    }

    public int getGoldenChildContentBottom() {
        return goldenChildContentBottom;
    }

    public int getGoldenChildContentHeight() {
        return goldenChildContentHeight;
    }

    public void updateMetrics(int height) {
        contentTop = getContentTop();
        // Keeps at least MIN_CHILD_HEIGHT below the label area even when the height is tiny. At
        // density 2, MIN_CHILD_TOP is 68 and MIN_CHILD_HEIGHT is 20, so height 500 with
        // SPACE_BOTTOM 20 gives 480, while height 50 still gives 88.
        contentBottom = Math.max(height - SPACE_BOTTOM, contentTop + MIN_CHILD_TOP + MIN_CHILD_HEIGHT);

        childContentTop = MIN_CHILD_TOP;
        childContentBottom = contentBottom;

        // Holds the full child band height, not the golden band's height; with the numbers above
        // it is 480 - 68 = 412.
        goldenChildContentHeight = Math.max(childContentBottom - childContentTop, MIN_CHILD_HEIGHT);

        float centerOffset = (1 - GOLDEN_RATIO);
        // Shifts down by half of the 0.382 remainder: 68 + round(412 * 0.381966 / 2) = 68 + 79 =
        // 147.
        goldenChildContentTop = childContentTop +
                Math.round(goldenChildContentHeight * centerOffset/2f);

        // goldenChildContentHeight / 2 is integer division, so an odd height loses half a pixel
        // before rounding. Here 68 + round(206 + 127.3) = 401, which leaves a centered band of 254
        // pixels.
        goldenChildContentBottom = childContentTop + Math.round(
                goldenChildContentHeight / 2 +
                goldenChildContentHeight * GOLDEN_RATIO / 2f);
    }
}
