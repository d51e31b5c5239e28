package peltatec.colevit;

/** A place of the board: its tile's colour, and the animation of that tile */
class Cell {

    int color = -1; // -1 when empty
    boolean visible, moving, settles;
    float x, y, targetX, targetY, speedX, speedY;
    int targetColumn, targetRow;
}
