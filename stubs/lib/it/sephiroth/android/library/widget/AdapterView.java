// Stand-in for sephiroth74's HListView library (it.sephiroth.android.library.widget, not served
// here): a small horizontal list on a HorizontalScrollView, with only the members the app calls.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

  public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
  }

  private OnItemClickListener mOnItemClickListener;

  public AdapterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  public boolean performItemClick(View view, int position, long id) {
    if (mOnItemClickListener == null) return false;
    // No click sound or accessibility event, unlike the library.
    mOnItemClickListener.onItemClick(this, view, position, id);
    return true;
  }
}
