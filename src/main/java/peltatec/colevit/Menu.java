/*
 * Lays out and draws fifteen MenuButton items, five to a page, in the same five slots over the
 * board, and reports hits only for items of the shown page. Item 0 flips between two words through
 * side arrows, but only while the current board's game is neither completed nor over. Drawing
 * reads fade, glow and shadow from GameBoard's menuAnimator and the last game's record from
 * scoreView. layout must run after the board's size is known, before draw.
 */
package peltatec.colevit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/** The menu: 15 items on 3 pages over the board */
class Menu {

    private final GameBoard game;
    private final GameColor fill, frame;
    /**
     * Indexed by id; id / 5 is the page an item belongs to, id % 5 its slot.
     */
    private final MenuButton[] items = new MenuButton[15];
    private int page = 0;
    private boolean showRecord = false; // the last game's score and level
    private final Paint overlay = new Paint();
    private final RectF rect = new RectF();

    Menu(GameBoard game, GameColor fill, GameColor frame) {
        this.game = game;
        this.fill = fill;
        this.frame = frame;
        for (int id = 0; id < items.length; id++) {
            items[id] = new MenuButton(id);
        }
    }

    /**
     * Items in rows over the board, 3 tiles apart
     */
    void layout() {
        for (int id = 0; id < items.length; id++) {
            // Slots start one tile below boardTop and are 3 tiles apart, each 2.5 tiles high; slot
            // 4 spans rows 13 to 15.5, leaving the 16.5 to 19 band for the record box.
            final int top = game.boardTop + game.tileHeight * (1 + 3 * (id % 5));
            items[id].set(game.boardLeft, top, game.boardRight, top + game.tileHeight * 5 / 2);
        }
    }

    /**
     * @return whether item id shows on the current page and holds the point
     */
    boolean hit(int id, int x, int y) {
        // Items of other pages share the same rectangles, so the page check keeps them from
        // catching touches.
        return id / 5 == page && items[id].contains(x, y);
    }

    MenuButton button(int id) {
        return items[id];
    }

    int page() {
        return page;
    }

    void toggle() {
        // Cycles 0, 1, 2, then back to 0.
        page = (page + 1) % 3;
    }

    void blink(int id) {
        items[id].blinking = true;
    }

    void showRecord(boolean show) {
        showRecord = show;
    }

    void setZoomLabel(int index) {
        items[12].setNumber(0, index);
    }

    private boolean resumable() {
        return !game.board.state.completed && !game.board.state.gameOver;
    }

    /**
     * Step item 0 between new game and resume by its side arrows
     * @return false when no arrow shows on that side
     */
    boolean consumeArrow(TouchRegion zone) {
        // Any zone other than LEFT steps forward; from index 0 a right touch gives 1, and a second
        // gives 2, which is refused.
        final int index = items[0].index() + (zone == TouchRegion.LEFT ? -1 : 1);
        if (!resumable() || index < 0 || index > 1) {
            return false;
        }
        items[0].setIndex(index);
        return true;
    }

    void draw(Canvas canvas) {
        final Animator animator = game.menuAnimator;
        // Darkens the whole canvas behind the items by the animator's shadow, 0 to 1 scaled to
        // alpha 0 to 255.
        canvas.drawColor(Color.argb(MathUtil.round(255 * animator.shadow), 0, 0, 0));
        final float radius = game.tileWidth / 2.0f;
        for (int id = page * 5; id < page * 5 + 5; id++) {
            final MenuButton item = items[id];
            if (GameBoard.menuItemWords[id][0] == 0) { // no word: not shown
                continue;
            }
            fill.setFilled(true);
            rect.set(item.left, item.top, item.right, item.bottom);
            canvas.drawRoundRect(rect, radius, radius, fill.paint());
            if (item.blinking) {
                // Two overlays: a white one by glow, then a warm one by fade.
                overlay.setColor(Color.argb(MathUtil.round(255 * animator.glow), 255, 255, 255));
                canvas.drawRoundRect(rect, radius, radius, overlay);
                overlay.setColor(Color.argb(MathUtil.round(255 * animator.fade), 255, 224, 64));
                canvas.drawRoundRect(rect, radius, radius, overlay);
            }
            GameColor.drawFrame(canvas, frame, MathUtil.max(1, game.tileGap), item.left, item.top, item.right,
                    item.bottom, false);
            final int margin = game.tileWidth; // room for the arrows
            // The label is fitted between the margins so it does not run under the arrows.
            ButtonPanel.drawWord(canvas, item.label(), item.left + margin, item.right - margin, rect.centerY(),
                    GameBoard.normalText);
            if (id == 0 && resumable()) { // the arrow to the side where item 0 can step
                final String arrow = (item.index() == 0 ? ">" : "<");
                final float left = (item.index() == 0 ? item.right - margin : item.left);
                ButtonPanel.drawWord(canvas, arrow, left, left + margin, rect.centerY(), GameBoard.normalText);
            }
        }
        if (showRecord) { // in a box of its own under the items
            final Record record = game.scoreView.records.current;
            rect.set(game.boardLeft, game.boardTop + game.tileHeight * 16.5f, game.boardRight,
                    game.boardTop + game.tileHeight * 19);
            canvas.drawRoundRect(rect, radius, radius, fill.paint());
            ButtonPanel.drawWord(canvas, Messages.get(5) + " " + record.score + "  " + Messages.get(13) + " "
                    + record.level, game.boardLeft, game.boardRight, rect.centerY(), GameBoard.normalText);
        }
    }
}
