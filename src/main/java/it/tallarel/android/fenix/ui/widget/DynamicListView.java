package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import it.tallarel.android.fenix.preferences.NavigationFragment;

import java.util.List;

/**
 * ListView whose rows can be reordered by dragging: startDrag picks a row up, and while the finger
 * moves the row is moved, in the list given to setItems, to the rearrangeable row under it.
 */
public class DynamicListView<T> extends ListView {

    private List<T> mItems;
    /**
     * INVALID_POSITION while no drag is in progress; touches then pass through unchanged.
     */
    private int mDragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list the adapter shows; dragging reorders it in place.
     */
    public void setItems(List<T> items) {
        mItems = items;
    }

    public void startDrag(int position) {
        mDragPosition = position;
        // Keeps parents from taking over the gesture while a row is dragged.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            // The size check keeps rows past the items, such as footers, out of the drag. mItems
            // must be the same list the adapter shows.
            if (target != INVALID_POSITION && target != mDragPosition && target < mItems.size()
                    && isRearrangeable(target)) {
                // Remove, then insert at the target, e.g. [A, B, C] dragged from 0 to 2 gives [B,
                // C, A].
                mItems.add(target, mItems.remove(mDragPosition));
                mDragPosition = target;
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragPosition = INVALID_POSITION;
            // Lets the row that started the drag drop its pressed state.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
        }
        // During a drag, touches are consumed and reach no row, except for the closing cancel.
        return true;
    }

    private boolean isRearrangeable(int position) {
        // Any other adapter lets every row be moved.
        return !(getAdapter() instanceof NavigationFragment.NavigationAdapter)
                || ((NavigationFragment.NavigationAdapter) getAdapter()).isRearrangable(position);
    }
}
