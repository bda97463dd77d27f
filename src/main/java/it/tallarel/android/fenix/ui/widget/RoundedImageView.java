package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image as a circle inside the padding, on a disc of the border colour that fills the
 * padding, so stacked avatars are set apart by a ring of that colour.
 */
public class RoundedImageView extends ImageView {
  private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path mClip = new Path();

  public RoundedImageView(Context context, int borderColor) {
    super(context);
    mBorderPaint.setColor(borderColor);
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Colour 0 is fully transparent, so a view inflated from XML draws no ring.
    mBorderPaint.setColor(0);
  }

  @Override protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
    canvas.drawCircle(cx, cy, radius, mBorderPaint);
    mClip.reset();
    // The left padding is the ring width for every side. Example: a 48 px view with padding 4 gets
    // a 24 px disc and a 20 px image. Clamped at 0 so large padding never gives a negative radius.
    mClip.addCircle(cx, cy, Math.max(0, radius - getPaddingLeft()), Path.Direction.CW);
    // The clip is undone afterwards so it does not reach later drawing on this canvas.
    int save = canvas.save();
    canvas.clipPath(mClip);
    super.onDraw(canvas);
    canvas.restoreToCount(save);
  }
}
