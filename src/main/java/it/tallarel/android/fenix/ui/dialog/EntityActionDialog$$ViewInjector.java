/*
 * Binds the two views of the entity action dialog's layout to the target's fields by id, each as a
 * required view, and sets both fields back to null on reset.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class EntityActionDialog$$ViewInjector {
  /**
   * The third argument to findRequiredView names the field being bound, for the error raised when
   * its view is missing.
   */
  public static void inject(ButterKnife.Finder finder, EntityActionDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entity_name, "field 'mEntityName'");
    target.mEntityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.actions_container, "field 'mActionsContainer'");
    target.mActionsContainer = (LinearLayout) view;
  }

  public static void reset(EntityActionDialog target) {
    target.mEntityName = null;
    target.mActionsContainer = null;
  }
}
