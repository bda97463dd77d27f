package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that reports cursor and selection moves to a listener.
 */
public class PositionableEditText extends EditText {

    /**
     * Receives the new selection bounds after the EditText has applied them; for a plain cursor
     * start equals end.
     */
    public interface OnSelectionChangedListener {

        void onSelectionChanged(int start, int end);
    }

    private OnSelectionChangedListener mOnSelectionChangedListener;

    public PositionableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One listener at a time: a new one replaces the old, and null stops the calls.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before any listener can be set.
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
