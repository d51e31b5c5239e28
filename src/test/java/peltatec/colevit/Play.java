/*
 * Plays a short game on a 480 by 800 dp screen with native graphics and saves the last frame as a
 * PNG. It starts from the menu and lands six pieces.
 */
package peltatec.colevit;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the game as a device would, plays a little and writes the screen to target/colevit.png */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Play {

    @Test
    public void play() throws Exception {
        final Device device = new Device().ready();
        device.touchItem(0, TouchRegion.CENTER).seconds(2);
        for (int i = 0; i < 6; i++) {
            // Even rounds press button 2 and odd rounds press button 0. Each round then presses 6
            // and waits a second for the piece to land.
            device.press(i % 2 == 0 ? 2 : 0).press(6).seconds(1);
        }
        try (FileOutputStream out = new FileOutputStream("target/colevit.png")) {
            device.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
