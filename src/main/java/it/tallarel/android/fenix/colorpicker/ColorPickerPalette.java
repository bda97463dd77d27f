/*
 * Lays out color swatches in rows of four. init sets the swatch size and margin from the screen
 * density and stores the click listener. drawPalette then clears the table and rebuilds it, so
 * init must come first, or swatches get zero size and no listener.
 */
package it.tallarel.android.fenix.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A table of color swatches, four a row.
 */
public class ColorPickerPalette extends TableLayout {

    private static final int COLUMNS = 4;

    private ColorPickerSwatch.OnColorSelectedListener mOnColorSelectedListener;
    private int mSwatchSize;
    private int mSwatchMargin;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ColorPickerSwatch.OnColorSelectedListener listener) {
        mOnColorSelectedListener = listener;
        float density = getResources().getDisplayMetrics().density;
        // The sizes are 48 and 6 dp. At density 2.0, a swatch is 96 px with 12 px margins,
        // truncated to whole pixels.
        mSwatchSize = (int) (48 * density);
        mSwatchMargin = (int) (6 * density);
    }

    /**
     * Rebuilds the rows, marking selectedColor as checked.
     */
    public void drawPalette(int[] colors, int selectedColor) {
        removeAllViews();
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at every fourth color, so 10 colors give rows of 4, 4 and 2. The
            // first color always creates a row, so row is never null when used; an empty array
            // just leaves the table cleared.
            if (i % COLUMNS == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            TableRow.LayoutParams lp = new TableRow.LayoutParams(mSwatchSize, mSwatchSize);
            lp.setMargins(mSwatchMargin, mSwatchMargin, mSwatchMargin, mSwatchMargin);
            // Every swatch equal to selectedColor is checked, so duplicate colors are all checked.
            row.addView(new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor,
                    mOnColorSelectedListener), lp);
        }
    }
}
