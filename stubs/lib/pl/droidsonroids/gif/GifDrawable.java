// Stand-in for android-gif-drawable's GifDrawable, whose decoder is an Android native library
// (libpl_droidsonroids_gif.so) that can't load on this host; it takes the place of the served
// class (the aar's GifImageView stays). It shows the GIF's first frame, decoded by the platform.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable {
  private final Bitmap mFrame;
  private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public GifDrawable(byte[] bytes) throws IOException {
    // Accepts any image the platform decodes; the library accepts only GIF data.
    mFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    if (mFrame == null) throw new IOException("Not a GIF");
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
  }

  @Override public int getIntrinsicWidth() {
    return mFrame.getWidth();
  }

  @Override public int getIntrinsicHeight() {
    return mFrame.getHeight();
  }

  @Override public void setAlpha(int alpha) {
    mPaint.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter colorFilter) {
    mPaint.setColorFilter(colorFilter);
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
