package peltatec.colevit;

/** The slide of a dropped piece */
class Effect {

    boolean running = false;

    boolean isRunning() {
        return running;
    }
}
