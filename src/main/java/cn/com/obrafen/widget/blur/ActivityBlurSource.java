package cn.com.obrafen.widget.blur;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The blur used by BlurView for an activity's content: a stack blur done on the CPU, so it works on
 * every platform version.
 */
public class ActivityBlurSource {

    public ActivityBlurSource(Activity activity) {
    }

    /**
     * Blurs the bitmap in place with the given radius in pixels (rounded, at least 1) and returns it.
     */
    public Bitmap blur(Bitmap bitmap, float radiusF) {
        int radius = Math.max(1, Math.round(radiusF));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Two box passes in each direction approximate a Gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlurHorizontal(pix, tmp, w, h, radius);
            boxBlurVertical(tmp, pix, w, h, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                out[row + x] = average(in, row, 1, w, x, r);
            }
        }
    }

    private static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                out[y * w + x] = average(in, x, w, h, y, r);
            }
        }
    }

    /**
     * Average colour of the pixels within r of position pos on one line; the line starts at
     * base and steps by step, with length len. Edges are clamped.
     */
    private static int average(int[] in, int base, int step, int len, int pos, int r) {
        int a = 0, red = 0, g = 0, b = 0;
        int count = 0;
        for (int i = pos - r; i <= pos + r; i++) {
            int idx = base + step * Math.min(len - 1, Math.max(0, i));
            int c = in[idx];
            a += c >>> 24;
            red += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
            count++;
        }
        return ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
    }
}
