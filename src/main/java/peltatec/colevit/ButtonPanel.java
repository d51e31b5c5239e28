package peltatec.colevit;

import android.graphics.Canvas;
import android.graphics.RectF;

/** The game's buttons, the boxes of the held and next pieces, and the texts around the board */
class ButtonPanel {

    private final GameColor frameColor, boardColor, textColor;
    private final GameBoard game;
    final Menu menu;
    final Box bonusBox = new Box(); // the next pieces
    private final Box[] buttons = new Box[10]; // one a command
    final Box sharedBox; // the held piece, button 9
    private int border = 1;
    private float radius = 0.0f;
    private final RectF rect = new RectF();

    ButtonPanel(GameColor frameColor, GameColor boardColor, GameColor textColor, GameBoard game) {
        this.frameColor = frameColor;
        this.boardColor = boardColor;
        this.textColor = textColor;
        this.game = game;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Box();
        }
        sharedBox = buttons[9];
        menu = new Menu(game, textColor, frameColor);
    }

    /**
     * Lay the panel out from the game's layout
     */
    void setBorder(int width, float radius) {
        final GameBoard g = game;
        border = width;
        this.radius = radius * g.boardSize;
        final int[] bandTop = { g.topPanelY, g.menuTop, g.panelTop, g.bottomPanelTop };
        final int[] bandBottom = { g.topPanelEnd, g.menuBottom, g.panelBottom, g.bottomPanelEnd };
        final Box[] left = { sharedBox, buttons[4], bonusBox, buttons[7] };
        final Box[] right = { buttons[8], buttons[2], buttons[6], buttons[5] };
        for (int band = 0; band < 4; band++) {
            left[band].set(g.leftColumnX, bandTop[band], g.leftColumnEnd, bandBottom[band]);
            right[band].set(g.rightColumnStart, bandTop[band], g.rightColumnX, bandBottom[band]);
        }
        final int[] bottom = { 0, 3, 1 };
        final int third = (g.boardRight - g.boardLeft + 1) / 3;
        for (int i = 0; i < 3; i++) {
            buttons[bottom[i]].set(g.boardLeft + i * third, g.bottomPanelTop, g.boardLeft + (i + 1) * third - 1,
                    g.bottomPanelEnd);
        }
        menu.layout();
    }

    /**
     * @return the command of the button at (x, y), or -1
     */
    int commandAt(int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    static boolean isCommand(int value) {
        return value >= 0;
    }

    void drawBackground(Canvas canvas) {
        GameColor.drawFrame(canvas, boardColor, border, bonusBox.left, bonusBox.top, bonusBox.right, bonusBox.bottom, false);
        for (Box box : buttons) {
            GameColor.drawFrame(canvas, boardColor, border, box.left, box.top, box.right, box.bottom, false);
        }
    }

    void drawButtons(Canvas canvas) {
        for (int i = 0; i < buttons.length; i++) {
            final Box box = buttons[i];
            final String word = Messages.get(30 + i);
            if (box == sharedBox) { // the held piece shows through
                drawWord(canvas, word, box.left, box.right, box.top + border + GameBoard.normalText.getTextSize() / 2,
                        GameBoard.normalText);
                continue;
            }
            final boolean pressed = game.touchTimer.isArmed() && game.touchTimer.command() == i;
            final GameColor fill = (pressed ? frameColor : textColor);
            fill.setFilled(true);
            rect.set(box.left + border, box.top + border, box.right - border, box.bottom - border);
            canvas.drawRoundRect(rect, radius, radius, fill.paint());
            drawWord(canvas, word, box.left, box.right, rect.centerY(),
                    pressed ? GameBoard.highlightText : GameBoard.normalText);
        }
        // score, game level and time above the board
        final float y = (game.contentTop + game.boardTop - game.tileHeight - border) / 2.0f;
        final BoardState s = game.board.state;
        final float third = (game.boardRight - game.boardLeft) / 3.0f;
        drawWord(canvas, String.valueOf(s.score), game.boardLeft, game.boardLeft + third, y, GameBoard.normalText);
        drawWord(canvas, Messages.get(13) + " " + s.level, game.boardLeft + third, game.boardRight - third, y,
                game.levelStyle());
        drawWord(canvas, Record.formatTime(s.time), game.boardRight - third, game.boardRight, y, GameBoard.normalText);
        if (game.showFps) {
            drawWord(canvas, "fps " + game.fps, game.boardLeft, game.boardRight, game.boardTop + game.tileHeight,
                    GameBoard.plainText);
        }
    }

    void drawIntro(Canvas canvas) {
        drawWord(canvas, "colevit", game.boardLeft, game.boardRight, (game.boardTop + game.boardBottom) / 2.0f,
                GameBoard.normalText);
    }

    /**
     * Draw a word centred on (left + right) / 2 and centreY, made smaller to fit between left and right
     */
    static void drawWord(Canvas canvas, String word, float left, float right, float centreY, StrokeStyle style) {
        final float size = style.getTextSize();
        final float room = 0.9f * (right - left);
        style.setTextSize(size * MathUtil.min(1.0f, room / MathUtil.max(1.0f, style.measureText(word))));
        canvas.drawText(word, (left + right) / 2.0f, centreY - (style.ascent() + style.descent()) / 2.0f, style);
        style.setTextSize(size);
    }
}
