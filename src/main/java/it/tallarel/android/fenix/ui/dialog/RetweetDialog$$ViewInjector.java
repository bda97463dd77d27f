/*
 * Binds the title and the account list views of the account chooser layout to a RetweetDialog, and
 * clears both fields in reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class RetweetDialog$$ViewInjector {
  /**
   * Each lookup fails with the field description if the id is missing from source.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.dialog.RetweetDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'mDialogTitle'");
    target.mDialogTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(it.tallarel.android.fenix.ui.dialog.RetweetDialog target) {
    target.mDialogTitle = null;
    target.mListView = null;
  }
}
