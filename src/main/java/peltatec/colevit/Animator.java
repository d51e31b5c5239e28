package peltatec.colevit;

/** The menu's blink and shade */
class Animator {

    private final GameBoard game;
    private int frame = 0;
    float fade = 0.0f; // of the blinking item
    float shadow = 0.0f; // over the board
    float glow = 0.0f; // on the blinking item

    Animator(GameBoard game) {
        this.game = game;
    }

    void reset() {
        frame = 0;
    }

    void update() {
        final int page = game.buttonPanel.menu.page();
        final int frames = GameBoard.pulseFrames[page];
        final float start = GameBoard.fadeStart[page];
        fade = start + (GameBoard.fadeEnd[page] - start) * (frame++ % frames) / frames;
        shadow = GameBoard.shadowAlpha[page];
        glow = GameBoard.glowAlpha[page];
    }
}
