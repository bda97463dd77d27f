/*
 * Binds the account chooser dialog's list view to the target's field by id as a required view, and
 * sets the field back to null on reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class MultipleAccountChooserDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MultipleAccountChooserDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(MultipleAccountChooserDialog target) {
    target.mListView = null;
  }
}
