// Stand-in for sephiroth74's HListView library (it.sephiroth.android.library.widget, not served
// here): the horizontal list view, with footers after the adapter items.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HListView extends AbsHListView {

  public HListView(Context context) {
    this(context, null);
  }

  public HListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addFooterView(View v) {
    mFooters.add(v);
    fill();
  }
}
