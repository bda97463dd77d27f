/*
 * Binds MainFragment's pager and floating button fields to the views found by id in a source
 * object, and clears them again on reset.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.FloatingActionButton;

@SuppressWarnings("InnerClassFieldHides")
public class MainFragment$$ViewInjector {
  /**
   * Both lookups are required, and the quoted field description names the field that has no
   * matching view.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.fragment.MainFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.floating_button, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = (FloatingActionButton) view;
  }
  /**
   * Nulls both view fields so the fragment drops its view references; updateFab checks the button
   * for null for this reason.
   */
  public static void reset(it.tallarel.android.fenix.ui.fragment.MainFragment target) {
    target.mViewPager = null;
    target.mFloatingActionButton = null;
  }
}
