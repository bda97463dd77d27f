/*
 * Binds the four views of the new-list dialog layout to the matching fields of a NewListDialog,
 * and clears those fields again in reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class NewListDialog$$ViewInjector {
  /**
   * Each id is looked up in source through finder; findRequiredView fails with the given field
   * description when the id is absent, and each cast fails if the view found is of another type.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.dialog.NewListDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_name, "field 'mListName'");
    target.mListName = (EditText) view;
    view = finder.findRequiredView(source, R.id.list_description, "field 'mListDescription'");
    target.mListDescription = (EditText) view;
    view = finder.findRequiredView(source, R.id.list_privacy, "field 'mListPrivacy'");
    target.mListPrivacy = (CheckBox) view;
  }

  public static void reset(it.tallarel.android.fenix.ui.dialog.NewListDialog target) {
    target.mTitle = null;
    target.mListName = null;
    target.mListDescription = null;
    target.mListPrivacy = null;
  }
}
