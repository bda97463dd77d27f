/*
 * Binds the title label and the container for action rows of the entity-action layout to a
 * TweetSourceDialog, and clears both in reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class TweetSourceDialog$$ViewInjector {
  /**
   * The title field is looked up under the entity_name id; a missing id fails with the field
   * description.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.dialog.TweetSourceDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entity_name, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.actions_container, "field 'mActionsContainer'");
    target.mActionsContainer = (LinearLayout) view;
  }

  public static void reset(it.tallarel.android.fenix.ui.dialog.TweetSourceDialog target) {
    target.mTitle = null;
    target.mActionsContainer = null;
  }
}
