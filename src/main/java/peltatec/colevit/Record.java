/*
 * Snapshot of one game's score, level, time and move count, taken from a BoardState, copied for
 * tables, compared field by field and shown with its time formatted.
 */
package peltatec.colevit;

import java.io.Serializable;
import java.util.Locale;

/** A game's result */
class Record implements Serializable {

    int score = 0, level = 0, moves = 0;
    float time = 0.0f;

    void set(BoardState state) {
        score = state.score;
        level = state.level;
        time = state.time;
        moves = state.moves;
    }

    Record copy() {
        final Record record = new Record();
        record.score = score;
        record.level = level;
        record.time = time;
        record.moves = moves;
        return record;
    }

    boolean same(Record record) {
        return score == record.score && level == record.level && time == record.time && moves == record.moves;
    }

    /**
     * @return minutes and seconds, as 3:07
     */
    static String formatTime(float seconds) {
        // Truncated, not rounded: 187.9 s gives 187, so 3 minutes and 7 seconds.
        final int s = (int) seconds;
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }
}
