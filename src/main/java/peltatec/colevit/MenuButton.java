/*
 * A menu item's rectangle plus which of its words shows, an optional number and mark appended to
 * the label, and a blink flag read by Menu.draw.
 */
package peltatec.colevit;

/** A menu item */
class MenuButton extends Box {

    private final int id;
    private int index = 0; // which of the item's words shows
    private String mark = null;
    private final Integer[] numbers = new Integer[1]; // shown after the word
    boolean blinking = false;

    MenuButton(int id) {
        this.id = id;
    }

    TouchRegion zoneAt(int x, int y) {
        // Splits the width into thirds: with left 0 and right 299, x 150 gives 450 / 300 = 1,
        // CENTER, and x 299 gives 2, RIGHT; points outside clamp to the end thirds.
        return TouchRegion.values()[MathUtil.clamp(0, (x - left) * 3 / (right - left + 1), 2)];
    }

    /**
     * @return -1, 0 or +1 for the left, centre and right third
     */
    int stepAt(int x, int y) {
        return zoneAt(x, y).ordinal() - 1;
    }

    int index() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setMark(String mark) {
        this.mark = mark;
    }

    void setNumber(int slot, int value) {
        numbers[slot] = value;
    }

    void stopBlink() {
        blinking = false;
    }

    String label() {
        final String word = Messages.get(GameBoard.menuItemWords[id][index]);
        // Word, then the number, then the mark, as "fall *" or "sound 6".
        return word + (numbers[0] == null ? "" : " " + numbers[0]) + (mark == null ? "" : " " + mark);
    }
}
