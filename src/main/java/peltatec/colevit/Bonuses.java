package peltatec.colevit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/** The next pieces and the held piece */
class Bonuses implements Serializable {

    final ArrayList<Piece> next = new ArrayList<>();
    Piece held = null;
    boolean swapped = false; // the held piece was used for the falling piece

    int count() {
        return next.size();
    }

    Piece get(int i) {
        return next.get(i);
    }

    boolean hasShared() {
        return held != null;
    }

    Piece shared() {
        return held;
    }

    /**
     * Take the first next piece, a new random one joins the end
     */
    Piece take(Random random) {
        next.add(Piece.random(random));
        return next.remove(0);
    }
}
