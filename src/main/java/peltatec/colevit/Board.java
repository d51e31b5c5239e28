package peltatec.colevit;

import java.util.Random;

class Board {

    BoardState state;
    final Cell[][] tiles; // tiles[row][col]
    final Cell[][] cells; // animation cells
    final Random random = new Random();

    Board(int columns, int rows) {
        state = new BoardState(columns, rows);
        tiles = new Cell[rows][columns];
        cells = new Cell[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                tiles[row][col] = new Cell();
                cells[row][col] = new Cell();
            }
        }
    }

    /**
     * @return false when s is not of the board's size
     */
    boolean setState(BoardState s) {
        if (s.rows != tiles.length || s.columns != tiles[0].length) {
            return false;
        }
        state = s;
        for (int row = 0; row < s.rows; row++) {
            for (int col = 0; col < s.columns; col++) {
                tiles[row][col].color = s.tiles[row][col];
            }
        }
        return true;
    }

    void storeState() {
        for (int row = 0; row < state.rows; row++) {
            for (int col = 0; col < state.columns; col++) {
                state.tiles[row][col] = tiles[row][col].color;
            }
        }
    }

    boolean hasTile(int col, int row) {
        return tiles[row][col].color >= 0;
    }

    int tileAt(int col, int row) {
        return tiles[row][col].color;
    }

    int tileCount() {
        int count = 0;
        for (Cell[] line : tiles) {
            for (Cell tile : line) {
                count += (tile.color >= 0 ? 1 : 0);
            }
        }
        return count;
    }

    /**
     * @return the highest row holding a tile, rows when empty
     */
    int topRow() {
        for (int row = 0; row < state.rows; row++) {
            for (int col = 0; col < state.columns; col++) {
                if (hasTile(col, row)) {
                    return row;
                }
            }
        }
        return state.rows;
    }

    int filledRows() {
        return state.rows - topRow();
    }

    boolean isFull(int row) {
        for (int col = 0; col < state.columns; col++) {
            if (!hasTile(col, row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty the board, then fill the bottom rows with random tiles
     */
    void fill(int rowCount) {
        for (int row = 0; row < state.rows; row++) {
            randomRow(row, row >= state.rows - rowCount);
        }
    }

    /**
     * A random row with at least one hole, or an empty one
     */
    private void randomRow(int row, boolean filled) {
        final int hole = random.nextInt(state.columns);
        for (int col = 0; col < state.columns; col++) {
            final boolean empty = !filled || col == hole || random.nextInt(4) == 0;
            tiles[row][col].color = (empty ? -1 : random.nextInt(10));
        }
    }

    /**
     * Rise a row (up) or sink a row
     * @return false when the top row holds a tile and nothing can rise
     */
    boolean addRow(boolean up) {
        if (!up) {
            removeRow(state.rows - 1);
            return true;
        }
        if (topRow() == 0) {
            return false;
        }
        final Cell[] top = tiles[0];
        System.arraycopy(tiles, 1, tiles, 0, state.rows - 1);
        tiles[state.rows - 1] = top;
        randomRow(state.rows - 1, true);
        return true;
    }

    /**
     * Take a row out: the rows above move down and an empty row enters at the top
     */
    void removeRow(int row) {
        final Cell[] line = tiles[row];
        System.arraycopy(tiles, 0, tiles, 1, row);
        tiles[0] = line;
        randomRow(0, false);
    }
}
