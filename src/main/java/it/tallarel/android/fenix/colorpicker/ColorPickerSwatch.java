/*
 * Draws one color as a filled oval background and, on click, reports that color to the listener
 * given at construction. When built checked, it adds a centered, bold, white check mark. The
 * palette creates new swatches on each redraw, so a swatch's checked state is fixed for its life.
 */
package it.tallarel.android.fenix.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round color swatch, with a check mark when it is the selected color.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    public interface OnColorSelectedListener {

        void onColorSelected(int color);
    }

    private final int mColor;
    private final OnColorSelectedListener mOnColorSelectedListener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mOnColorSelectedListener = listener;

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // The oval fills the view's bounds, so the swatch is round only when the parent gives it
        // equal width and height, as the palette does.
        setBackgroundDrawable(circle);

        if (checked) {
            TextView check = new TextView(context);
            check.setText("\u2713");
            check.setTextSize(20);
            check.setTypeface(Typeface.DEFAULT_BOLD);
            check.setTextColor(Color.WHITE);
            // The black shadow keeps the white mark visible on light colors.
            check.setShadowLayer(2, 0, 0, Color.BLACK);
            addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing.
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(mColor);
        }
    }
}
