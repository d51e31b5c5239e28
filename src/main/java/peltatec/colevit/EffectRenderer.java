package peltatec.colevit;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The falling piece, its moves and effects */
class EffectRenderer {

    private final GameBoard game;
    boolean landed = false; // a piece became tiles
    float slideSpeed = 0.0f; // pixels a second
    final Effect effect = new Effect();
    private float drawnColumn, drawnRow; // where the piece is drawn
    private float targetColumn, targetRow; // where the drawn piece goes
    private float outlineWidth;
    private GameColor outlineColor;

    EffectRenderer(GameBoard game) {
        this.game = game;
    }

    /**
     * New next pieces and the first piece for a new game
     */
    void start() {
        final BoardState s = game.board.state;
        s.bonuses.held = null;
        s.bonuses.next.clear();
        for (int i = 0; i < LevelConfig.bonusOffsets.length; i++) {
            s.bonuses.next.add(Piece.random(game.board.random));
        }
        nextPiece(Piece.random(game.board.random));
    }

    /**
     * After a load or a mode switch: fresh, or a state with no piece yet, starts as a new game does
     */
    void reset(boolean fresh) {
        if (fresh || game.board.state.piece == null) {
            start();
        }
        else {
            landed = false;
            effect.running = false;
            place(game.board.state.pieceColumn, game.board.state.pieceY);
            relayout();
        }
    }

    /**
     * Put a piece at the top centre
     * @return false when it does not fit there
     */
    private boolean nextPiece(Piece piece) {
        final BoardState s = game.board.state;
        s.piece = piece;
        s.pieceColumn = (s.columns - piece.size()) / 2;
        s.setPieceY(0.0f);
        s.bonuses.swapped = false;
        s.landingRow = findLandingRow(s.pieceColumn);
        reset(false);
        return fits(s.pieceColumn, 0);
    }

    boolean moveLeft() {
        return move(-1, 0, 0, 0);
    }

    boolean moveRight() {
        return move(1, 0, 0, 0);
    }

    boolean rotate() {
        return move(0, 0, 1, 0);
    }

    boolean rotateBack() {
        return move(0, 0, 3, 0);
    }

    boolean flip() {
        return move(0, 0, 0, 1);
    }

    boolean moveDown() {
        return move(0, 1, 0, 0);
    }

    /**
     * Move, turn or mirror the piece when the result fits
     */
    private boolean move(int columns, int rows, int turns, int flips) {
        final BoardState s = game.board.state;
        final Piece piece = s.piece;
        final int turn = piece.turn;
        final int mirror = piece.mirror;
        piece.turn = (turn + turns) % 4;
        piece.mirror = (mirror + flips) % 2;
        if (effect.isRunning() || !fits(s.pieceColumn + columns, s.pieceRow + rows)) {
            piece.turn = turn;
            piece.mirror = mirror;
            return false;
        }
        s.pieceColumn += columns;
        s.setPieceY(s.pieceY + rows);
        s.landingRow = findLandingRow(s.pieceColumn);
        place(s.pieceColumn, s.pieceY);
        return true;
    }

    /**
     * Slide the piece down to the landing row, then land it
     */
    boolean drop() {
        final BoardState s = game.board.state;
        if (effect.isRunning()) {
            return false;
        }
        s.setPieceY(s.landingRow);
        place(s.pieceColumn, s.pieceY);
        effect.running = true;
        update(0.0f); // lands at once when the piece is there already
        return true;
    }

    /**
     * @return whether the piece fits with its box at col and row; cells above row 0 are free
     */
    boolean fits(int col, int row) {
        final BoardState s = game.board.state;
        final int[] cells = s.piece.cells(s.piece.turn);
        for (int i = 0; i < cells.length; i += 2) {
            final int c = col + cells[i];
            final int r = row + cells[i + 1];
            if (c < 0 || c >= s.columns || r >= s.rows || (r >= 0 && game.board.hasTile(c, r))) {
                return false;
            }
        }
        return true;
    }

    int findLandingRow(int col) {
        int row = game.board.state.pieceRow;
        while (fits(col, row + 1)) {
            row++;
        }
        return row;
    }

    void place(int col, float y) {
        targetColumn = col;
        targetRow = y;
    }

    void update(float deltaTime) {
        final float step = slideSpeed / game.tileHeight * deltaTime;
        drawnColumn = MathUtil.clamp(drawnColumn - step, targetColumn, drawnColumn + step);
        drawnRow = MathUtil.clamp(drawnRow - step, targetRow, drawnRow + step);
        if (effect.isRunning() && drawnColumn == targetColumn && drawnRow == targetRow) {
            effect.running = false;
            if (!land()) {
                game.gameOver();
            }
        }
    }

    /**
     * The piece's cells become tiles and the next piece comes
     * @return false when a cell lies above row 0 or the next piece does not fit
     */
    private boolean land() {
        final BoardState s = game.board.state;
        final int[] cells = s.piece.cells(s.piece.turn);
        boolean inside = true;
        for (int i = 0; i < cells.length; i += 2) {
            final int row = s.pieceRow + cells[i + 1];
            if (row < 0) {
                inside = false;
            }
            else {
                game.board.tiles[row][s.pieceColumn + cells[i]].color = s.piece.color;
            }
        }
        landed = nextPiece(s.bonuses.take(game.board.random)) && inside;
        return landed;
    }

    /**
     * The piece entered a row where it does not fit: it lands on the row above
     */
    boolean resolveCollision() {
        final BoardState s = game.board.state;
        s.setPieceY(s.pieceRow - 1);
        return land();
    }

    /**
     * After the board rose (up) or sank a row
     */
    void onShift(boolean up) {
        final BoardState s = game.board.state;
        if (up && !fits(s.pieceColumn, s.pieceRow)) {
            s.setPieceY(s.pieceY - 1.0f);
            place(s.pieceColumn, s.pieceY);
        }
        s.landingRow = findLandingRow(s.pieceColumn);
    }

    /**
     * Prepare the cells for the animation of the full rows
     * @return the number of tiles removed
     */
    int removeFullRows() {
        final Board board = game.board;
        int removed = 0;
        int fullBelow = 0;
        for (int row = board.state.rows - 1; row >= 0; row--) {
            final boolean full = board.isFull(row);
            for (int col = 0; col < board.state.columns; col++) {
                final Cell cell = board.cells[row][col];
                cell.visible = board.hasTile(col, row);
                cell.color = board.tileAt(col, row);
                cell.moving = full || fullBelow > 0;
                cell.settles = !full;
                cell.targetRow = row + fullBelow;
                cell.targetColumn = col;
            }
            if (full) {
                fullBelow++;
                removed += board.state.columns;
            }
        }
        return removed;
    }

    /**
     * Take the full rows out of the tiles
     */
    void clearRows() {
        final BoardState s = game.board.state;
        for (int row = s.rows - 1; row >= 0;) {
            if (game.board.isFull(row)) {
                game.board.removeRow(row);
            }
            else {
                row--;
            }
        }
        s.landingRow = findLandingRow(s.pieceColumn);
    }

    /**
     * Swap the piece with the held one, once a landed piece
     */
    boolean useBonus() {
        final BoardState s = game.board.state;
        final Bonuses bonuses = s.bonuses;
        final Piece old = s.piece;
        if (bonuses.swapped || effect.isRunning()) {
            return false;
        }
        s.piece = (bonuses.hasShared() ? bonuses.shared() : bonuses.get(0));
        if (!fits(s.pieceColumn, s.pieceRow)) {
            s.piece = old;
            return false;
        }
        if (!bonuses.hasShared()) {
            bonuses.take(game.board.random);
        }
        bonuses.held = old;
        bonuses.swapped = true;
        s.landingRow = findLandingRow(s.pieceColumn);
        return true;
    }

    boolean useLowering() {
        return game.board.filledRows() > LevelConfig.minRows[LevelConfig.difficulty];
    }

    void setOutline(float width, GameColor color) {
        outlineWidth = width;
        outlineColor = color;
        color.setFilled(false);
    }

    /**
     * The drawn piece goes where it belongs at once
     */
    void relayout() {
        drawnColumn = targetColumn;
        drawnRow = targetRow;
    }

    /**
     * Draw the piece and its outline at the landing row
     */
    void draw(Canvas canvas) {
        final BoardState s = game.board.state;
        final int[] cells = s.piece.cells(s.piece.turn);
        final Paint outline = outlineColor.paint();
        outline.setStrokeWidth(outlineWidth);
        final float inset = outlineWidth / 2.0f;
        for (int i = 0; i < cells.length; i += 2) {
            final float x = game.toScreenX(s.pieceColumn + cells[i], false);
            final float y = game.toScreenY(s.landingRow + cells[i + 1]);
            canvas.drawRect(x + inset, y + inset, x + game.tileWidth - inset, y + game.tileHeight - inset, outline);
        }
        for (int i = 0; i < cells.length; i += 2) {
            // the piece keeps its place on the screen while the board rises under it
            final float x = game.boardLeft + game.tileWidth * (drawnColumn + cells[i]);
            final float y = game.toScreenY(drawnRow + cells[i + 1]) + game.shiftOffset;
            game.tileRenderer.draw(canvas, s.piece.color, MathUtil.round(x), MathUtil.round(y), game.tileWidth,
                    game.tileHeight, game.tileGap, true);
        }
    }

    /**
     * Draw a piece centred on (x, y), at half size when small
     */
    static void drawBonus(Canvas canvas, GameBoard game, Piece piece, boolean small, int turn, float x, float y) {
        final int width = (small ? game.tileWidth / 2 : game.tileWidth);
        final int height = (small ? game.tileHeight / 2 : game.tileHeight);
        final int[] cells = piece.cells(turn);
        int right = 0, bottom = 0, left = 3, top = 3;
        for (int i = 0; i < cells.length; i += 2) {
            left = MathUtil.min(left, cells[i]);
            right = MathUtil.max(right, cells[i]);
            top = MathUtil.min(top, cells[i + 1]);
            bottom = MathUtil.max(bottom, cells[i + 1]);
        }
        final float x0 = x - (left + right + 1) * width / 2.0f;
        final float y0 = y - (top + bottom + 1) * height / 2.0f;
        for (int i = 0; i < cells.length; i += 2) {
            game.tileRenderer.draw(canvas, piece.color, MathUtil.round(x0 + cells[i] * width),
                    MathUtil.round(y0 + cells[i + 1] * height), width, height, game.tileGap / 2, false);
        }
    }
}
