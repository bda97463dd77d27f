/*
 * Binds the list, the empty view and the clear-all button of a DraftsDialog from source, and
 * routes clicks on the clear-all button to clearAll. reset nulls the three fields but leaves the
 * click listener on the button.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.tallarel.android.fenix.R;

public class DraftsDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DraftsDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_draft_list, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.clear_all_button, "field 'mClearAllButton' and method 'clearAll'");
    target.mClearAllButton = view;
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the view's
    // next message, so a quick double tap runs clearAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clearAll();
      }
    });
  }

  public static void reset(DraftsDialog target) {
    target.mListView = null;
    target.mEmptyView = null;
    target.mClearAllButton = null;
  }
}
