/*
 * Binds the navigation dialog's list and account spinner fields from an inflated view, and reset
 * clears both fields again.
 */
package it.tallarel.android.fenix.preferences;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.DynamicListView;

// Generated code from Butter Knife. Do not modify!
public class NavigationFragment$$ViewInjector {
  /**
   * Looks up each id in source and casts the view to the field's type; if a required id is
   * missing, the finder fails and names the field.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.preferences.NavigationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_list, "field 'mListView'");
    target.mListView = (DynamicListView<it.tallarel.android.fenix.preferences.NavigationItem>) view;
    view = finder.findRequiredView(source, R.id.account_selector, "field 'mAccountSelector'");
    target.mAccountSelector = (Spinner) view;
  }

  public static void reset(it.tallarel.android.fenix.preferences.NavigationFragment target) {
    target.mListView = null;
    target.mAccountSelector = null;
  }
}
