package peltatec.colevit;

import java.io.Serializable;

/** All of a mode's game that is saved */
class BoardState implements Serializable {

    final int rows, columns;
    int level = 1, maxLevel = 1;
    int score = 0, moves = 0;
    float time = 0.0f; // seconds played
    float shift = 0.0f; // rows of rise not yet added
    boolean completed = true; // no game yet
    boolean gameOver = false;
    int pieceColumn = 0, pieceRow = 0, landingRow = 0;
    float pieceY = 0.0f;
    float speedFactor = 1.0f;
    Piece piece = null;
    final Bonuses bonuses = new Bonuses();
    final int[][] tiles; // a colour a cell, -1 empty

    BoardState(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        tiles = new int[rows][columns];
        for (int[] row : tiles) {
            java.util.Arrays.fill(row, -1);
        }
    }

    void setPieceY(float y) {
        pieceY = y;
        pieceRow = MathUtil.floor(y);
    }
}
