/*
 * Maps a clamped look index to a gap and a TileRenderer style.
 */
package peltatec.colevit;

/** The tile looks: the gap as a part of the tile width, and TileRenderer's style */
class ZoomControl {

    private static final float[] gaps = { 0.04f, 0.1f, 0.04f, 0.06f };
    private static final int[] styles = { TileRenderer.PLAIN, TileRenderer.PLAIN, TileRenderer.ROUNDED,
        TileRenderer.BEVELLED };
    /**
     * 3, as there are four looks.
     */
    static final int maxIndex = gaps.length - 1;
    private int index = 0;

    void set(int i) {
        index = MathUtil.clamp(0, i, maxIndex);
    }

    int get() {
        return index;
    }

    int gapFor(int tileWidth) {
        // With index 1 and 50 px tiles, 0.1 * 50 gives a 5 px gap.
        return MathUtil.round(gaps[index] * tileWidth);
    }

    int style() {
        return styles[index];
    }
}
