/*
 * Binds the name label and the activity list of the share layout to a ShareDialog, and clears both
 * fields in reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class ShareDialog$$ViewInjector {
  /**
   * A missing id fails with the field description; a view of another type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.dialog.ShareDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entity_name, "field 'mEntityName'");
    target.mEntityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_list, "field 'mActivityList'");
    target.mActivityList = (ListView) view;
  }

  public static void reset(it.tallarel.android.fenix.ui.dialog.ShareDialog target) {
    target.mEntityName = null;
    target.mActivityList = null;
  }
}
