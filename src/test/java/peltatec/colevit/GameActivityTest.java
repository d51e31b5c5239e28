/*
 * Checks start-up: the first frame shows the intro with the game not yet started, and the second
 * brings the menu with item 0 blinking on its new-game word.
 */
package peltatec.colevit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startShowsTheIntroForAFrameThenTheMenuWithItemZeroBlinking() {
        final Device device = new Device().frames(1);
        assertFalse(device.game.started);
        device.frames(1);
        assertTrue(device.game.started);
        assertTrue(device.game.isMenu());
        assertTrue(device.game.buttonPanel.menu.button(0).blinking);
        assertEquals("new game", device.game.buttonPanel.menu.button(0).label());
    }
}
