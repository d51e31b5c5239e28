/*
 * Test harness that builds GameActivity with Robolectric, renders its view into a bitmap one 20 ms
 * frame at a time, and sends touches and keys to it. Helpers find menu items and command buttons
 * by their laid-out rectangles and set up boards directly, and each returns the Device so calls
 * chain. Time passes only through frames, so a test must draw frames before anything timed can
 * happen.
 */
package peltatec.colevit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Does the device's part for the tests: starts GameActivity, draws its frames and touches it */
class Device {

    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GameBoard game;
    final Bitmap screen;
    private final Canvas canvas;

    Device() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Runs pending main-thread tasks so the view has its size before the bitmap is made from
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        game = activity.game;
        screen = Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(screen);
    }

    /** Frames of 20 ms, the clock going on with them */
    Device frames(int count) {
        for (int i = 0; i < count; i++) {
            // The clock moves first, so each drawn frame sees 20 ms passed.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            activity.view.draw(canvas);
        }
        return this;
    }

    Device seconds(float seconds) {
        // 50 frames a second: 1.5 s gives 75 frames.
        return frames(Math.round(seconds * 50));
    }

    /** Frames until the menu shows */
    Device ready() {
        return frames(3);
    }

    private Device send(int action, int x, int y) {
        final long now = SystemClock.uptimeMillis();
        // Down and up share the same time, so a touch takes no time.
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        return this;
    }

    Device touch(int x, int y) {
        return send(MotionEvent.ACTION_DOWN, x, y).send(MotionEvent.ACTION_UP, x, y);
    }

    /** Touch a menu item in the middle of its left, centre or right third */
    Device touchItem(int id, TouchRegion zone) {
        final MenuButton item = game.buttonPanel.menu.button(id);
        final int third = (item.right - item.left) / 3;
        // With left 0 and right 300, third is 100 and RIGHT aims at x 250.
        return touch(item.left + third * zone.ordinal() + third / 2, (item.top + item.bottom) / 2);
    }

    /** Put a finger on the button of a game command */
    Device hold(int command) {
        for (int x = 0; x < GameBoard.screenWidth; x++) {
            // Every other row is enough to find a button; the 4 px offset puts the touch inside it
            // rather than on its first edge.
            for (int y = 0; y < GameBoard.screenHeight; y += 2) {
                if (game.buttonPanel.commandAt(x, y) == command) {
                    return send(MotionEvent.ACTION_DOWN, x + 4, y + 4);
                }
            }
        }
        throw new AssertionError("no button " + command);
    }

    Device lift() {
        // The position does not matter, as GameView's up handling reads none.
        return send(MotionEvent.ACTION_UP, 0, 0);
    }

    Device press(int command) {
        return hold(command).lift();
    }

    Device key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return this;
    }

    /** Put a piece of that shape, unturned and unmirrored, with its box at col and row */
    Device piece(int shape, int col, int row) {
        final BoardState state = game.board.state;
        state.piece = new Piece();
        state.piece.shape = shape;
        state.pieceColumn = col;
        state.setPieceY(row);
        // The landing row and effects are refreshed for the new piece and column.
        state.landingRow = game.effectRenderer.findLandingRow(col);
        game.effectRenderer.reset(false);
        return this;
    }

    /** Fill a row but for the holes */
    Device row(int row, int... holes) {
        for (int col = 0; col < 10; col++) {
            game.board.tiles[row][col].color = 1;
        }
        for (int hole : holes) {
            // Holes get -1, the empty colour.
            game.board.tiles[row][hole].color = -1;
        }
        return this;
    }

    /** A new game, started from the menu, with its first piece falling */
    Device newGame() {
        touchItem(1, TouchRegion.CENTER);
        return seconds(1.5f);
    }
}
