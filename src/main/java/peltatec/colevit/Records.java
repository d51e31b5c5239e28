/*
 * One mode's best games, kept sorted by score, plus the last game and the table index to
 * highlight, which select sets.
 */
package peltatec.colevit;

import java.io.Serializable;
import java.util.ArrayList;

/** A mode's table of the best games */
class Records implements Serializable {

    static final int size = 10;
    final Record current = new Record(); // the last game
    final ArrayList<Record> table = new ArrayList<>(); // best score first
    int selected = -1;

    /**
     * Keep a copy of the record in its place, the best 10 only
     */
    void insert(Record record) {
        int place = 0;
        // Passes every entry with an equal or higher score, so a new record goes after its ties.
        while (place < table.size() && table.get(place).score >= record.score) {
            place++;
        }
        table.add(place, record.copy());
        while (table.size() > size) {
            // Only entries past the tenth are dropped, one per loop.
            table.remove(size);
        }
    }

    /**
     * Mark the table's entry equal to the record, none when absent
     */
    void select(Record record) {
        selected = -1;
        // The first equal entry wins when several match.
        for (int i = 0; i < table.size() && selected < 0; i++) {
            if (table.get(i).same(record)) {
                selected = i;
            }
        }
    }
}
