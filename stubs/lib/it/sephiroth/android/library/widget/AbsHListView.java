// Stand-in for sephiroth74's HListView library (it.sephiroth.android.library.widget, not served
// here): one row of adapter views, then footers, in a horizontal scroller. No recycling: the row
// is rebuilt on every data change, passing the previous views back as convert views.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

  public interface OnScrollListener {
    void onScrollStateChanged(AbsHListView view, int scrollState);

    void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
  }

  protected final List<View> mFooters = new ArrayList<View>();
  private final LinearLayout mRow;
  private final List<View> mItemViews = new ArrayList<View>();
  private ListAdapter mAdapter;
  private OnScrollListener mOnScrollListener;
  private int mScrollState;
  private int mLastFirst = -1, mLastVisible = -1, mLastTotal = -1;

  private final DataSetObserver mObserver = new DataSetObserver() {
    @Override public void onChanged() {
      fill();
    }

    @Override public void onInvalidated() {
      fill();
    }
  };

  public AbsHListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRow = new LinearLayout(context);
    addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  public void setAdapter(ListAdapter adapter) {
    if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
    mAdapter = adapter;
    if (adapter != null) adapter.registerDataSetObserver(mObserver);
    fill();
  }

  public void setOnScrollListener(OnScrollListener listener) {
    mOnScrollListener = listener;
  }

  protected void fill() {
    mRow.removeAllViews();
    int count = mAdapter == null ? 0 : mAdapter.getCount();
    boolean reuse = mAdapter != null && mAdapter.getViewTypeCount() == 1;
    List<View> views = new ArrayList<View>(count);
    for (int i = 0; i < count; i++) {
      View convert = reuse && i < mItemViews.size() ? mItemViews.get(i) : null;
      View v = mAdapter.getView(i, convert, mRow);
      addItem(v, i, mAdapter.getItemId(i));
      views.add(v);
    }
    mItemViews.clear();
    mItemViews.addAll(views);
    for (int i = 0; i < mFooters.size(); i++) {
      addItem(mFooters.get(i), count + i, -1);
    }
  }

  /**
   * Clicks come from an OnClickListener set on each item view, which replaces any listener the
   * adapter set. The real list dispatches item clicks through its own touch handling instead.
   */
  private void addItem(final View v, final int position, final long id) {
    if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
    v.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        performItemClick(view, position, id);
      }
    });
    mRow.addView(v);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    dispatchScroll(false);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    dispatchScroll(true);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    // Only touch-scroll and idle are reported. This stub never enters the fling state that the
    // real list reports after a fast swipe.
    int state = action == MotionEvent.ACTION_MOVE ? AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
        : action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
            ? AbsListView.OnScrollListener.SCROLL_STATE_IDLE : mScrollState;
    if (state != mScrollState) {
      mScrollState = state;
      if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(this, state);
    }
    return super.onTouchEvent(ev);
  }

  /** Reports the children that overlap the visible part of the row; after a layout only changes. */
  private void dispatchScroll(boolean always) {
    if (mOnScrollListener == null) return;
    int total = mRow.getChildCount(), first = -1, visible = 0;
    int left = getScrollX(), right = left + getWidth();
    for (int i = 0; i < total; i++) {
      View c = mRow.getChildAt(i);
      if (c.getVisibility() != GONE && c.getRight() > left && c.getLeft() < right) {
        if (first < 0) first = i;
        visible++;
      }
    }
    first = Math.max(first, 0);
    if (always || first != mLastFirst || visible != mLastVisible || total != mLastTotal) {
      mLastFirst = first;
      mLastVisible = visible;
      mLastTotal = total;
      mOnScrollListener.onScroll(this, first, visible, total);
    }
  }
}
