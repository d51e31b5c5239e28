package peltatec.colevit;

/** A rectangle of the screen that a touch can hit */
class Box {

    int left, top, right, bottom;

    void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    int left() {
        return left;
    }

    int top() {
        return top;
    }

    int right() {
        return right;
    }

    int bottom() {
        return bottom;
    }

    /**
     * The distance between the shown next pieces
     */
    float step() {
        return (bottom - top) / (float) LevelConfig.bonusOffsets.length;
    }

    boolean contains(int x, int y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
