/*
 * Small static helpers: int and float rounding, clamping and min/max, warning-level logging under
 * one tag, and opening an address through whatever app accepts a view intent.
 */
package peltatec.colevit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class MathUtil {

    static int round(float value) {
        return Math.round(value);
    }

    /**
     * Rounds toward negative infinity, unlike a cast: -0.5 gives -1 where (int) gives 0.
     */
    static int floor(float value) {
        return (int) Math.floor(value);
    }

    /**
     * Argument order is low, value, high; for example clamp(0, 7, 3) gives 3.
     */
    static int clamp(int low, int value, int high) {
        return (value < low ? low : (value > high ? high : value));
    }

    static float clamp(float low, float value, float high) {
        return (value < low ? low : (value > high ? high : value));
    }

    static int min(int a, int b) {
        return (a < b ? a : b);
    }

    static float min(float a, float b) {
        return (a < b ? a : b);
    }

    static int max(int a, int b) {
        return (a > b ? a : b);
    }

    static float max(float a, float b) {
        return (a > b ? a : b);
    }

    static long max(long a, long b) {
        return (a > b ? a : b);
    }

    static void log(String message) {
        Log.w("colevit", message);
    }

    /**
     * Open an address in the app that takes it
     */
    static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (ActivityNotFoundException e) {
            // A missing handler is only logged, so the caller carries on.
            log("No app opens " + url);
        }
    }
}
