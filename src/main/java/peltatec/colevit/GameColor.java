package peltatec.colevit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

class GameColor {

    private int red, green, blue;
    private boolean filled = true;
    private boolean gradient = false; // a vertical shade to a darker colour
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GameColor() {
        this(0, 0, 0);
    }

    GameColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    void setFilled(boolean filled) {
        this.filled = filled;
    }

    void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    int argb() {
        return Color.rgb(red, green, blue);
    }

    Paint paint() {
        paint.setColor(argb());
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setShader(gradient ? new LinearGradient(0, 0, 0, GameBoard.screenHeight, argb(),
                Color.rgb(red / 2, green / 2, blue / 2), Shader.TileMode.CLAMP) : null);
        return paint;
    }

    /**
     * Set dst to src times factor
     */
    static void shade(GameColor dst, GameColor src, float factor) {
        dst.red = MathUtil.round(src.red * factor);
        dst.green = MathUtil.round(src.green * factor);
        dst.blue = MathUtil.round(src.blue * factor);
    }

    /**
     * Draw a frame of that thickness inside the rectangle, leaving the colour unfilled
     */
    static void drawFrame(Canvas canvas, GameColor color, int thickness, int left, int top, int right, int bottom,
            boolean gradient) {
        color.setFilled(false);
        color.setGradient(gradient);
        final Paint paint = color.paint();
        paint.setStrokeWidth(thickness);
        final float half = thickness / 2.0f;
        canvas.drawRect(left + half, top + half, right - half, bottom - half, paint);
    }
}
