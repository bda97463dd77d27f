/*
 * Fills BaseListFragment's swipe-refresh layout, progress view and empty text view from a layout
 * by id, and reset nulls them again. BaseListFragment runs inject through ButterKnife in
 * onViewCreated and reset in onDestroyView.
 */
package it.tallarel.android.fenix.ui.fragment.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

/**
 * All views are optional, so layouts of subclasses may leave any of them out.
 */
public class BaseListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseListFragment target, Object source) {
    View view;
    // findOptionalView gives null for an id the layout lacks, so any of the three fields may stay
    // null.
    view = finder.findOptionalView(source, R.id.swipe_refresh);
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findOptionalView(source, android.R.id.progress);
    target.mListProgress = view;
    view = finder.findOptionalView(source, android.R.id.empty);
    target.mEmptyView = (TextView) view;
  }

  public static void reset(BaseListFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mListProgress = null;
    target.mEmptyView = null;
  }
}
