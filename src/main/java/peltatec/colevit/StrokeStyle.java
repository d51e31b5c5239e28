/*
 * A Paint for anti-aliased, opaque text centred on the x it is drawn at, with settable size and
 * fake bold.
 */
package peltatec.colevit;

import android.graphics.Paint;

/** A text style */
class StrokeStyle extends Paint {

    StrokeStyle(int red, int green, int blue) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(255, red, green, blue);
        setTextAlign(Paint.Align.CENTER);
    }

    void setSize(float size, boolean bold) {
        setTextSize(size);
        setFakeBoldText(bold);
    }
}
