/*
 * Draws single board tiles from a colour list, indexed by tile colour in the order addColor was
 * called, in one of three styles set through setTileSize. A tile may be clipped to bounds; the
 * save and restore calls keep that clip from reaching later drawing.
 */
package peltatec.colevit;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;

class TileRenderer {

    static final int PLAIN = 0, ROUNDED = 1, BEVELLED = 2;
    private final ArrayList<GameColor> colors = new ArrayList<>(); // index = tile colour
    private final GameColor shade = new GameColor();
    private final Rect bounds = new Rect();
    private final RectF rect = new RectF();
    private int style = PLAIN;
    private float radius = 0.0f;

    void addColor(GameColor color) {
        colors.add(color);
    }

    void setTileSize(int width, int height, int gap, int style) {
        this.style = style;
        // A quarter of the smaller side: a 40 by 48 tile gets radius 10.
        radius = MathUtil.min(width, height) / 4.0f;
    }

    /**
     * The clip of tiles drawn with clip true
     */
    void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * Draw one tile, inset by gap
     */
    void draw(Canvas canvas, int color, int x, int y, int width, int height, int gap, boolean clip) {
        if (clip) {
            canvas.save();
            canvas.clipRect(bounds);
        }
        final GameColor tileColor = colors.get(color);
        rect.set(x + gap, y + gap, x + width - gap, y + height - gap);
        if (style == ROUNDED) {
            canvas.drawRoundRect(rect, radius, radius, tileColor.paint());
        }
        else {
            canvas.drawRect(rect, tileColor.paint());
        }
        if (style == BEVELLED) { // a darker inner face
            GameColor.shade(shade, tileColor, 0.75f);
            // Each side moves in by a fifth of the tile, so the shaded face is three fifths of the
            // tile less twice the gap.
            rect.inset(width / 5.0f, height / 5.0f);
            canvas.drawRect(rect, shade.paint());
        }
        if (clip) {
            canvas.restore();
        }
    }
}
