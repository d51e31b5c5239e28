/*
 * Checks saving, loading and the record tables through whole Device starts. The records live in
 * static GameBoard state that every start shares. A save is written both to app storage and to the
 * folder under external storage. gameOver() ends a game with a chosen score by filling the top row
 * and setting shift to 1, so that 0.2 s of play overflows the board.
 */
package peltatec.colevit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * This path is relative to the external storage directory, where the second copy of each save
     * is written.
     */
    private static final String folder = "Android/examplestudio.colevit/";

    /** A game that ends with a score */
    private static Device gameOver(Device device, int score) {
        device.newGame();
        device.game.board.state.score = score;
        device.row(0, 9);
        device.game.board.state.shift = 1.0f;
        return device.seconds(0.2f);
    }

    @Test
    public void pauseSavesBothCopiesAndTheNextStartLoadsThem() {
        final Device device = new Device().ready();
        device.touchItem(2, TouchRegion.RIGHT).touchItem(1, TouchRegion.CENTER).seconds(2);
        device.game.board.state.score = 42;
        GameBoard.appState.themeIndex = 5;
        // A pause must open the menu and write both copies. The next Device then reads back the
        // score, the theme and a menu that offers resume.
        device.controller.pause();
        assertTrue(device.game.isMenu());
        final String name = GameBoard.saveFileNames[GameBoard.saveSlot];
        assertTrue(AppState.fileTime(name) > 0 && AppState.fileTime(folder, name) > 0);
        final Device next = new Device().ready();
        assertEquals(1, GameBoard.appState.level);
        assertEquals(5, GameBoard.appState.themeIndex);
        assertEquals(42, next.game.board.state.score);
        assertEquals("resume", next.game.buttonPanel.menu.button(0).label());
        next.touchItem(0, TouchRegion.CENTER).seconds(0.2f);
        assertEquals(Screen.GAME, next.game.screen);
    }

    @Test
    public void damagedNewestSaveFallsBackToTheOlderOne() throws Exception {
        final Device device = new Device().ready();
        GameBoard.appState.themeIndex = 3;
        device.controller.pause().resume();
        GameBoard.appState.themeIndex = 4;
        device.controller.pause();
        final String name = GameBoard.saveFileNames[GameBoard.saveSlot];
        // Both copies of the newest save are overwritten with three bytes, so neither can be read.
        // The start then loads the earlier save, whose theme was 3.
        for (File file : new File[] { GameBoard.context.getFileStreamPath(name),
            new File(android.os.Environment.getExternalStorageDirectory(), folder + name) }) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] { 1, 2, 3 });
            }
        }
        new Device().ready();
        assertEquals(3, GameBoard.appState.themeIndex);
    }

    @Test
    public void gameOverKeepsTheRecordInTheModesTableAndShowsIt() {
        final Device device = gameOver(new Device().ready(), 30);
        final Menu menu = device.game.buttonPanel.menu;
        assertTrue(device.game.isMenu());
        assertEquals("game over", menu.button(0).label());
        assertTrue(menu.button(0).blinking);
        assertEquals(30, GameBoard.appState.levelScores[0].table.get(0).score);
        assertEquals(30, device.game.scoreView.records.current.score);
    }

    @Test
    public void recordsScreenMarksTheGameAndLeavesOnTouchOrBack() {
        // A game scoring 50 and then one scoring 30 are recorded. On the records screen the later
        // game is marked at index 1, below the 50. A touch anywhere, or the back key, returns to
        // the menu.
        final Device device = gameOver(gameOver(new Device().ready(), 50), 30);
        device.touchItem(4, TouchRegion.CENTER).touchItem(6, TouchRegion.CENTER).frames(1);
        assertEquals(Screen.RECORDS, device.game.screen);
        assertEquals(1, device.game.scoreView.records.selected);
        device.touch(10, 10);
        assertTrue(device.game.isMenu());
        device.touchItem(6, TouchRegion.CENTER).key(KeyEvent.KEYCODE_BACK).frames(1);
        assertTrue(device.game.isMenu());
    }

    @Test
    public void onlyTheBestTenRecordsWithAScoreAreKept() {
        final GameBoard game = new Device().ready().game;
        // The fresh game's record is refused. Of the scores 1 to 12, only the top ten stay, from
        // 12 down to 3, so 1 and 2 are dropped.
        game.insertRecord();
        assertTrue(game.scoreView.records.table.isEmpty());
        for (int score = 1; score <= 12; score++) {
            game.scoreView.records.current.score = score;
            game.insertRecord();
        }
        assertEquals(10, game.scoreView.records.table.size());
        assertEquals(12, game.scoreView.records.table.get(0).score);
        assertEquals(3, game.scoreView.records.table.get(9).score);
    }

    @Test
    public void soundsPlayAsTonesWhileSoundIsOn() throws Exception {
        final Device device = new Device();
        GameBoard.appState.soundOn = 0;
        device.ready();
        Thread.sleep(200); // the players of earlier tests read the same state: what they began ends
        ShadowToneGenerator.reset();
        device.game.soundPlayer.play(4);
        Thread.sleep(500);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        GameBoard.appState.soundOn = 1;
        device.game.soundPlayer.play(7);
        // Tones play off the test thread, so the test polls for up to one second before reading
        // the first tone.
        for (int i = 0; i < 50 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(7, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
