package peltatec.colevit;

import android.os.SystemClock;

class GameClock {

    float now = 0.0f; // seconds since reset()
    float delta = 0.0f; // seconds since the last tick()
    private long startTime = 0;
    private long lastTime = 0;

    void reset() {
        startTime = lastTime = SystemClock.uptimeMillis();
        now = 0.0f;
        delta = 0.0f;
    }

    void tick() {
        final long time = SystemClock.uptimeMillis();
        delta = (time - lastTime) / 1000.0f;
        now = (time - startTime) / 1000.0f;
        lastTime = time;
    }
}
