/*
 * Bridges Android and GameBoard. A size change stores the screen size in GameBoard's static fields
 * and lays the board out again. Each onDraw advances the game a step, draws it and asks for the
 * next frame. Touches become menu picks, record-screen dismissal or game commands. The frame loop
 * runs only through the invalidate call in onDraw, so without it play stops after one frame.
 */
package peltatec.colevit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/** Draws the game every frame and passes on the touches */
class GameView extends View {

    private final GameBoard game;

    GameView(Context context, GameBoard game) {
        super(context);
        this.game = game;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Stored before layoutBoard, which lays out from these static sizes.
        GameBoard.screenWidth = width;
        GameBoard.screenHeight = height;
        game.layoutBoard();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        game.update();
        game.draw(canvas);
        invalidate(); // the next frame
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until the game has started, so the view still gets the
        // rest of the gesture.
        if (!game.started) {
            return true;
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (game.isMenu()) {
                    game.handleTouch(x, y);
                }
                else if (game.screen == Screen.RECORDS) {
                    game.scoreView.dismissed = true;
                }
                else {
                    final int command = game.buttonPanel.commandAt(x, y);
                    if (ButtonPanel.isCommand(command)) {
                        game.handleButton(command, false);
                        if (game.screen == Screen.GAME) { // no repeat once the menu shows
                            // Arms touchTimer with the command, a time 0.3 s of game clock ahead
                            // and 0.1, so a held button keeps acting until the touch ends.
                            game.touchTimer.arm(command, game.gameClock.now + 0.3f, 0.1f, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                game.touchTimer.cancel();
                // Command 8 leaves the records screen only on a release after a down on that
                // screen has set dismissed.
                if (game.screen == Screen.RECORDS && game.scoreView.dismissed) {
                    game.handleButton(8, false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
