/*
 * Binds the list view of an AccountChooserDialog: inject finds R.id.list_view in the given source
 * and stores it in mListView, and reset clears that reference.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class AccountChooserDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AccountChooserDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(AccountChooserDialog target) {
    target.mListView = null;
  }
}
