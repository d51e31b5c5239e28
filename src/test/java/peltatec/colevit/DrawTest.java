/*
 * Renders real pixels through native graphics and checks colours at chosen points: the theme
 * background, a tile, empty cells shaded by height, the next piece in the bonus box, and the
 * bevelled look. It also scans every pixel for buttons, checking that each command has one and the
 * board has none.
 */
package peltatec.colevit;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {

    private final Device device = new Device().ready().newGame();
    private final GameBoard game = device.game;

    private int pixel(float x, float y) {
        // Alpha is dropped so colours compare as RGB.
        return device.screen.getPixel(Math.round(x), Math.round(y)) & 0xFFFFFF;
    }

    @Test
    public void frameShowsTheThemeTilesInTheirLookAndTheNextPiece() {
        // Row 19 is filled except column 9, then its column 0 is recoloured.
        device.row(19, 9);
        game.board.tiles[19][0].color = 2;
        final Piece next = new Piece();
        next.shape = 1;
        next.color = 5;
        game.board.state.bonuses.next.set(0, next);
        device.frames(1);
        final float tileX = game.boardLeft + game.tileWidth / 2.0f;
        final float tileY = game.toScreenY(19, true) + game.tileHeight / 2.0f;
        assertEquals(0x48C8FF, pixel(1, 1));
        assertEquals(GameBoard.tileColors[2].argb() & 0xFFFFFF, pixel(tileX, tileY));
        final GameColor upper = new GameColor();
        final GameColor lower = new GameColor();
        final GameColor theme = new GameColor(0x48, 0xC8, 0xFF);
        GameColor.shade(upper, theme, 0.88f);
        GameColor.shade(lower, theme, 0.96f);
        final float emptyX = game.boardLeft + game.tileWidth * 9.5f;
        // Empty cells are shaded by 0.88 higher on the board (row 12) and by 0.96 in the bottom
        // row.
        assertEquals(upper.argb() & 0xFFFFFF, pixel(emptyX, game.toScreenY(12, true) + game.tileHeight / 2.0f));
        assertEquals(lower.argb() & 0xFFFFFF, pixel(emptyX, tileY));
        final Box box = game.buttonPanel.bonusBox;
        // One step above the box centre, plus a quarter tile, falls inside the first next piece.
        final float nextY = (box.top() + box.bottom()) / 2.0f - box.step() + game.tileHeight / 4.0f;
        assertEquals(GameBoard.tileColors[5].argb() & 0xFFFFFF, pixel((box.left() + box.right()) / 2.0f + 2, nextY));
        // The last look is BEVELLED, so the tile centre now shows its darker inner face.
        game.setZoom(ZoomControl.maxIndex);
        device.frames(1);
        final GameColor bevel = new GameColor();
        GameColor.shade(bevel, GameBoard.tileColors[2], 0.75f);
        assertEquals(bevel.argb() & 0xFFFFFF, pixel(tileX, tileY));
    }

    @Test
    public void everyCommandHasAButtonOffTheBoard() {
        final TreeSet<Integer> commands = new TreeSet<>();
        for (int x = 0; x < GameBoard.screenWidth; x++) {
            for (int y = 0; y < GameBoard.screenHeight; y++) {
                commands.add(game.buttonPanel.commandAt(x, y));
            }
        }
        // -1 is where no button is.
        assertEquals("[-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", commands.toString());
        assertEquals(-1, game.buttonPanel.commandAt(game.boardLeft + 1, game.boardTop + 1));
    }
}
