/*
 * Holds one piece's shape, turn, mirror and colour, and computes its cells from a table of shapes,
 * each given as a box size and four column-row pairs. cells mirrors each cell across the box, then
 * turns it the given number of quarter turns. random picks shape, mirror and colour, leaving turn
 * at 0.
 */
package peltatec.colevit;

import java.io.Serializable;
import java.util.Random;

/** A piece: shape, turn, mirror and colour */
class Piece implements Serializable {

    // the size of each shape's box, then the column and row of each cell
    private static final int[][] shapes = {
        { 4, 0, 1, 1, 1, 2, 1, 3, 1 }, // I
        { 2, 0, 0, 1, 0, 0, 1, 1, 1 }, // O
        { 3, 0, 1, 1, 1, 2, 1, 1, 0 }, // T
        { 3, 0, 1, 1, 1, 1, 0, 2, 0 }, // S
        { 3, 0, 1, 1, 1, 2, 1, 2, 0 } // L
    };
    int shape, turn, mirror, color;

    static Piece random(Random random) {
        final Piece piece = new Piece();
        piece.shape = random.nextInt(shapes.length);
        piece.mirror = random.nextInt(2);
        piece.color = random.nextInt(10);
        return piece;
    }

    int size() {
        return shapes[shape][0];
    }

    /**
     * @return column and row of each cell in its box, mirrored, then turned clockwise
     */
    int[] cells(int turns) {
        final int[] s = shapes[shape];
        final int n = s[0] - 1;
        // Four cells as column, row pairs, eight ints.
        final int[] cells = new int[s.length - 1];
        for (int i = 1; i < s.length; i += 2) {
            int x = (mirror == 0 ? s[i] : n - s[i]);
            int y = s[i + 1];
            for (int t = 0; t < turns; t++) {
                final int x0 = x;
                // A quarter turn in a box of size n + 1; for the T's top cell (1, 0) in a box of
                // 3, n is 2, so it goes to (2 - 0, 1) = (2, 1).
                x = n - y;
                y = x0;
            }
            cells[i - 1] = x;
            cells[i] = y;
        }
        return cells;
    }
}
