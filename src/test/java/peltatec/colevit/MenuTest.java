/*
 * Drives the menu through the thirds of its items from a game at the menu, checking app state and
 * labels for mode, level, language, sound, tile look, theme, links, page turns, the back key and
 * item 0's resume arrows.
 */
package peltatec.colevit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Device device = new Device().ready();
    private final GameBoard game = device.game;
    private final Menu menu = game.buttonPanel.menu;

    private void toPage(int page) {
        // Item 4 of each page turns to the next page, so this loops through the cycle until the
        // wanted page shows.
        while (menu.page() != page) {
            device.touchItem(menu.page() * 5 + 4, TouchRegion.CENTER);
        }
    }

    @Test
    public void modeSidesSwitchBoardsAndRecordsWithinTheModesAndCentreShowsTheGrid() {
        // Left at mode 0 stays at 0; four rights stop at 3, and the board and records become that
        // mode's own objects.
        device.touchItem(2, TouchRegion.LEFT);
        assertEquals(0, GameBoard.appState.level);
        for (int i = 0; i < 4; i++) {
            device.touchItem(2, TouchRegion.RIGHT);
        }
        assertEquals(3, GameBoard.appState.level);
        assertSame(GameBoard.appState.levelBoards[3], game.board.state);
        assertSame(GameBoard.appState.levelScores[3], game.scoreView.records);
        assertEquals("fall", menu.button(2).label());
        device.touchItem(2, TouchRegion.CENTER);
        // The centre toggles the grid and marks the label with "*".
        assertEquals(1, GameBoard.appState.showGrid);
        assertEquals("fall *", menu.button(2).label());
    }

    @Test
    public void gameLevelStaysWithinOneAndTheBestLevel() {
        // The level rises no higher than the best level reached, here set to 3, and falls no lower
        // than 1.
        game.board.state.maxLevel = 3;
        toPage(1);
        device.touchItem(5, TouchRegion.RIGHT).touchItem(5, TouchRegion.RIGHT).touchItem(5, TouchRegion.RIGHT);
        assertEquals(3, game.board.state.level);
        assertEquals("level 3", menu.button(5).label());
        device.touchItem(5, TouchRegion.LEFT).touchItem(5, TouchRegion.LEFT).touchItem(5, TouchRegion.LEFT);
        assertEquals(1, game.board.state.level);
    }

    @Test
    public void languageSidesChangeEveryWordAndCentreMakesTextBold() {
        // One right step switches every word, not just this item's.
        device.touchItem(3, TouchRegion.RIGHT);
        assertEquals(1, GameBoard.appState.language);
        assertEquals("Deutsch", menu.button(3).label());
        assertEquals("neues Spiel", menu.button(1).label());
        device.touchItem(3, TouchRegion.CENTER);
        assertEquals(1, GameBoard.appState.boldFont);
        assertEquals("Deutsch *", menu.button(3).label());
        device.touchItem(3, TouchRegion.LEFT);
        assertEquals("new game", menu.button(1).label());
    }

    @Test
    public void linksOpenTheirAddresses() {
        toPage(1);
        device.touchItem(8, TouchRegion.CENTER);
        // Items 8 and 10 start view intents for their addresses rather than changing the menu.
        Intent intent = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.studio.example/android/?colevit", intent.getDataString());
        toPage(2);
        device.touchItem(10, TouchRegion.CENTER);
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(device.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void soundItemSwitchesSoundAndItsSidesSetTheVolume() {
        toPage(1);
        // The centre leaves the label at "sound 0"; a right step turns sound on at 6, and seven
        // left steps reach 0 and turn it off.
        device.touchItem(7, TouchRegion.CENTER);
        assertEquals("sound 0", menu.button(7).label());
        device.touchItem(7, TouchRegion.RIGHT);
        assertEquals(1, GameBoard.appState.soundOn);
        assertEquals("sound 6", menu.button(7).label());
        for (int i = 0; i < 7; i++) {
            device.touchItem(7, TouchRegion.LEFT);
        }
        assertEquals(0, GameBoard.appState.soundOn);
        assertEquals(0.0f, GameBoard.appState.volume, 0.01f);
    }

    @Test
    public void tileLookAndThemeWrapAtBothEndsAndItemZeroSidesShowFps() {
        toPage(2);
        // Unlike mode and language, these wrap: left from 0 gives the last look, BEVELLED, and
        // right from it gives 0; the theme wraps between 0 and 20.
        device.touchItem(12, TouchRegion.LEFT);
        assertEquals(ZoomControl.maxIndex, GameBoard.appState.zoomIndex);
        assertEquals(TileRenderer.BEVELLED, GameBoard.zoom.style());
        device.touchItem(12, TouchRegion.RIGHT);
        assertEquals(0, GameBoard.appState.zoomIndex);
        assertEquals("tiles 0", menu.button(12).label());
        device.touchItem(11, TouchRegion.LEFT);
        assertEquals(20, GameBoard.appState.themeIndex);
        device.touchItem(11, TouchRegion.RIGHT);
        assertEquals(0, GameBoard.appState.themeIndex);
        toPage(0);
        // A started game, left with back, makes item 0 resumable, so its right arrow now acts and
        // turns on the frame rate display, which the left arrow leaves on.
        device.newGame().key(KeyEvent.KEYCODE_BACK).frames(1).touchItem(0, TouchRegion.RIGHT);
        assertTrue(game.showFps);
        device.touchItem(0, TouchRegion.LEFT);
        assertEquals("new game", menu.button(0).label());
        assertTrue(game.showFps);
    }

    @Test
    public void moreItemsAndBackTurnThePagesAndBackOnPageZeroEnds() {
        // Items 4, 9 and 14 turn the pages from 0 to 1 to 2 and back to 0.
        device.touchItem(4, TouchRegion.CENTER);
        assertEquals(1, menu.page());
        device.touchItem(9, TouchRegion.CENTER);
        assertEquals(2, menu.page());
        device.touchItem(14, TouchRegion.CENTER);
        assertEquals(0, menu.page());
        // After a back key from page 1, a frame shows page 2; a second back keeps the activity,
        // and a third finishes it.
        device.touchItem(4, TouchRegion.CENTER).key(KeyEvent.KEYCODE_BACK).frames(1);
        assertEquals(2, menu.page());
        device.key(KeyEvent.KEYCODE_BACK).frames(1);
        assertFalse(device.activity.isFinishing());
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void arrowsOfItemZeroNeedAGameToResume() {
        // With no game to resume, item 0's right third changes neither its word nor the frame rate
        // display.
        device.touchItem(0, TouchRegion.RIGHT);
        assertEquals("new game", menu.button(0).label());
        assertFalse(game.showFps);
        assertFalse(menu.consumeArrow(TouchRegion.LEFT));
    }

    @Test
    public void hiddenItemOfThePageDoesNothing() {
        toPage(2);
        final MenuButton hidden = menu.button(13);
        // Item 13 has no word, so its rectangle answers no touch and the page stays.
        assertEquals(-1, game.handleTouch(hidden.left + 1, hidden.top + 1));
        assertEquals(2, menu.page());
    }
}
