/*
 * Binds the progress bar, list view and screen-name text of the list-membership dialog to the
 * target's fields by id, each as a required view, and sets all three fields back to null on reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class ManageUserListsDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ManageUserListsDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    // The progress bar is held as a plain View, so unlike the other two views it needs no cast.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.lists, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.user_screen_name, "field 'mUserScreenName'");
    target.mUserScreenName = (TextView) view;
  }

  public static void reset(ManageUserListsDialog target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.mUserScreenName = null;
  }
}
