// Stand-in for android.support.v7.graphics.Palette (palette-v7 is not served here): picks the
// dark vibrant swatch from a bitmap's pixels, quantised to 4 bits a channel, with the target
// weights of the real library (saturation 3, luminance 6, population 1).
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.graphics.ColorUtils;

public final class Palette {

  public interface PaletteAsyncListener {
    void onGenerated(Palette palette);
  }

  public static final class Swatch {
    private final int mRgb;

    Swatch(int rgb) {
      mRgb = rgb;
    }

    public int getRgb() {
      return mRgb;
    }
  }

  private final Swatch mDarkVibrantSwatch;

  private Palette(Swatch darkVibrant) {
    mDarkVibrantSwatch = darkVibrant;
  }

  /** May be null when no colour of the bitmap is dark and saturated enough. */
  public Swatch getDarkVibrantSwatch() {
    return mDarkVibrantSwatch;
  }

  public static AsyncTask<Bitmap, Void, Palette> generateAsync(Bitmap bitmap,
      final PaletteAsyncListener listener) {
    return new AsyncTask<Bitmap, Void, Palette>() {
      @Override protected Palette doInBackground(Bitmap... params) {
        return generate(params[0]);
      }

      @Override protected void onPostExecute(Palette palette) {
        listener.onGenerated(palette);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
  }

  private static Palette generate(Bitmap bitmap) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    // About 100x100 samples at most
    int step = Math.max(1, Math.max(w, h) / 100);
    int[] count = new int[4096];
    long[] r = new long[4096], g = new long[4096], b = new long[4096];
    int max = 0;
    for (int y = 0; y < h; y += step) {
      for (int x = 0; x < w; x += step) {
        int c = bitmap.getPixel(x, y);
        if (Color.alpha(c) < 128) continue;
        int k = (Color.red(c) >> 4) << 8 | (Color.green(c) >> 4) << 4 | Color.blue(c) >> 4;
        r[k] += Color.red(c);
        g[k] += Color.green(c);
        b[k] += Color.blue(c);
        max = Math.max(max, ++count[k]);
      }
    }
    Swatch best = null;
    float bestScore = -1;
    float[] hsl = new float[3];
    for (int k = 0; k < 4096; k++) {
      if (count[k] == 0) continue;
      int rgb = Color.rgb((int) (r[k] / count[k]), (int) (g[k] / count[k]), (int) (b[k] / count[k]));
      ColorUtils.colorToHSL(rgb, hsl);
      // Dark vibrant: saturation at least 0.35, luminance at most 0.45 (target 0.26)
      if (hsl[1] < 0.35f || hsl[2] > 0.45f) continue;
      float score = 3 * hsl[1] + 6 * (1 - Math.abs(hsl[2] - 0.26f)) + (float) count[k] / max;
      if (score > bestScore) {
        bestScore = score;
        best = new Swatch(rgb);
      }
    }
    return new Palette(best);
  }
}
