/*
 * Queues sound ids from any thread and plays them one after another on its own daemon thread, so
 * it never keeps the app alive; the thread must be started for the queue to drain. Each sound
 * reads GameBoard.appState when it is taken, so muting or a volume change affects sounds already
 * queued, and sounds taken while muted are dropped.
 */
package peltatec.colevit;

import android.media.AudioManager;
import android.media.ToneGenerator;
import java.util.concurrent.LinkedBlockingQueue;

/** Plays the queued sounds, ids 1 to 8, each as its own short tone */
class SoundPlayer extends Thread {

    private static final int duration = 100; // milliseconds
    private final LinkedBlockingQueue<float[]> queue = new LinkedBlockingQueue<>(); // id and volume

    SoundPlayer() {
        setDaemon(true);
    }

    void play(int id) {
        play(id, 1.0f);
    }

    void play(int id, float volume) {
        queue.offer(new float[] { id, volume });
    }

    @Override
    public void run() {
        try {
            while (true) {
                final float[] sound = queue.take();
                final AppState state = GameBoard.appState;
                if (state.soundOn != 0) {
                    // the DTMF digit of the id is its tone
                    final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC,
                            MathUtil.round(100 * state.volume * sound[1]));
                    // The thread waits out the tone before releasing the generator, so tones never
                    // overlap.
                    tone.startTone(ToneGenerator.TONE_DTMF_0 + (int) sound[0], duration);
                    Thread.sleep(duration);
                    tone.release();
                }
            }
        }
        catch (InterruptedException e) {
            MathUtil.log("Sound stopped");
        }
    }
}
