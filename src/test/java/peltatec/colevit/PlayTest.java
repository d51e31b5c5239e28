/*
 * Drives a Device through touches, keys, button presses and simulated time, then checks the board
 * state that GameBoard holds. Most tests call board() to start a game with four nearly full bottom
 * rows, then place a piece at a column and row before acting. JUnit makes a new instance, and so a
 * new Device, for each test.
 */
package peltatec.colevit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private final Device device = new Device().ready();
    private final GameBoard game = device.game;

    private BoardState state() {
        return game.board.state;
    }

    /** A game on an empty board but for rows 16 to 19, full but for column 9 */
    private Device board() {
        device.newGame();
        game.board.fill(0);
        return device.row(16, 9).row(17, 9).row(18, 9).row(19, 9);
    }

    @Test
    public void newGameScattersTheTilesThenStartsOnMinRowsAtTheRestartLevel() {
        device.newGame();
        // The level of 8 and the tile at row 19, column 0 belong to the game being left. After the
        // restart the level is 5 and only the mode's rows are filled.
        state().level = 8;
        game.board.tiles[19][0].color = 3;
        device.press(8).frames(1).touchItem(1, TouchRegion.CENTER).seconds(0.6f);
        assertEquals(Screen.PREGAME2, game.screen);
        final Cell cell = game.board.cells[19][0];
        assertTrue(cell.visible && cell.moving && !cell.settles);
        device.seconds(1);
        assertEquals(Screen.GAME, game.screen);
        assertEquals(LevelConfig.minRows[0], game.board.filledRows());
        assertEquals(5, state().level);
        assertEquals(0, state().pieceRow);
    }

    @Test
    public void buttonsMoveTurnFlipAndDropThePiece() {
        // Button 0 takes the piece from column 4 to 3, and 1 brings it back. Button 2 sets turn 1.
        // Buttons 4, 5 and 3 together leave turn 0, set mirror 1 and lower the piece one row.
        board().piece(2, 4, 0);
        device.press(0);
        assertEquals(3, state().pieceColumn);
        device.press(1).press(2);
        assertEquals(4, state().pieceColumn);
        assertEquals(1, state().piece.turn);
        device.press(4).press(5).press(3);
        assertEquals(0, state().piece.turn);
        assertEquals(1, state().piece.mirror);
        assertEquals(1, state().pieceRow);
        device.press(6).seconds(0.5f);
        assertEquals(1, state().moves);
        // Four rows of ten less the four gaps in column 9, plus the dropped piece's four tiles. No
        // row is completed.
        assertEquals(40 - 4 + 4, game.board.tileCount());
    }

    @Test
    public void arrowKeysAndHeldButtonsRepeat() {
        board().piece(1, 4, 0);
        device.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(1);
        assertEquals(3, state().pieceColumn);
        // Held for 0.45 s, button 1 moves the piece three columns, from 3 to 6. The half second
        // after the lift adds none.
        device.hold(1).seconds(0.45f).lift().seconds(0.5f);
        assertEquals(6, state().pieceColumn);
    }

    @Test
    public void fallingPieceLandsOnTheTilesInModeThree() {
        for (int i = 0; i < 3; i++) {
            device.touchItem(2, TouchRegion.RIGHT);
        }
        // Before the game starts, item 2 is touched three times on its right. Without any input,
        // the piece falls from row 12 to 13 in 1.5 s, then lands on the tiles below as one move.
        board().piece(1, 0, 12);
        device.seconds(1.5f);
        assertEquals(13, state().pieceRow);
        device.seconds(2);
        assertEquals(1, state().moves);
        assertTrue(game.board.hasTile(0, 15) && game.board.hasTile(1, 14));
    }

    @Test
    public void risingBoardThatOverflowsEndsTheGame() {
        device.touchItem(2, TouchRegion.RIGHT);
        // The top row is full and shift is just under 1, so within half a second the board
        // overflows.
        board().row(0, 9);
        state().shift = 0.99f;
        device.seconds(0.5f);
        assertTrue(game.isMenu());
        assertTrue(state().gameOver);
        assertEquals("game over", game.buttonPanel.menu.button(0).label());
    }

    @Test
    public void pieceThatCannotLandEndsTheGame() {
        board().row(1, 9).piece(1, 0, -1);
        device.press(6).frames(1);
        assertTrue(state().gameOver);
    }

    @Test
    public void fullRowsAreRemovedScoredAndCountedForTheLevel() {
        device.newGame();
        // Each round drops the piece into the gaps of rows 18 and 19. Those two rows are removed
        // for 20 points, and the tile at row 14, column 5 falls two rows to row 16. After
        // linesPerLevel[0] rounds, both the level and maxLevel are 2.
        for (int i = 1; i <= LevelConfig.linesPerLevel[0]; i++) {
            game.board.fill(0);
            device.row(15, 0, 1, 2).row(16, 0, 1, 3).row(17, 0, 1, 4).row(18, 0, 1).row(19, 0, 1).piece(1, 0, 0);
            game.board.tiles[14][5].color = 7;
            device.press(6).seconds(0.4f);
            assertEquals(20 * i, state().score);
            assertEquals(7, game.board.tileAt(5, 16));
            assertFalse(game.board.hasTile(0, 19) || game.board.isFull(19));
            device.seconds(1);
        }
        assertEquals(2, state().level);
        assertEquals(2, state().maxLevel);
    }

    @Test
    public void lowerSinksTheBoardAndHoldSwapsOncePerPiece() {
        board().row(15, 9).piece(1, 4, 0);
        device.press(7).frames(1);
        assertEquals(16, game.board.topRow());
        final Piece falling = state().piece;
        final Piece next = state().bonuses.get(0);
        // Button 9 holds the falling piece and brings in the next one. A second press before a
        // drop is refused; after the drop the held piece returns.
        device.press(9);
        assertSame(falling, state().bonuses.shared());
        assertSame(next, state().piece);
        device.press(9);
        assertSame(next, state().piece);
        device.press(6).seconds(0.5f).press(9);
        assertSame(falling, state().piece);
        assertNotSame(next, state().bonuses.shared());
    }

    @Test
    public void backOpensTheMenuAndResumeLeavesTheMenuTimeOut() {
        device.newGame().seconds(1).key(KeyEvent.KEYCODE_BACK).frames(1);
        assertTrue(game.isMenu());
        device.touchItem(0, TouchRegion.CENTER).hold(8).seconds(0.35f).lift();
        assertEquals(0, game.buttonPanel.menu.page());
        assertEquals("resume", game.buttonPanel.menu.button(0).label());
        device.seconds(5).touchItem(0, TouchRegion.CENTER).frames(1);
        assertEquals(Screen.GAME, game.screen);
        assertEquals(2.0f, state().time, 0.1f); // 1 s of the new game, 1 s after it, none in the menu
    }

    @Test
    public void movesBlockedByAWallOrATileAreRefused() {
        board().piece(1, 0, 14);
        // handleButton runs without any frames. The wall stops the move left, and the tile placed
        // at row 15, column 2 stops the move right.
        game.handleButton(0, false);
        assertEquals(0, state().pieceColumn);
        game.board.tiles[15][2].color = 3;
        game.handleButton(1, false);
        assertEquals(0, state().pieceColumn);
    }

    @Test
    public void rotationThatDoesNotFitIsRefused() {
        board().piece(0, 3, 14);
        game.handleButton(2, false);
        assertEquals(0, state().piece.turn);
        game.handleButton(4, false);
        assertEquals(0, state().piece.turn);
    }
}
