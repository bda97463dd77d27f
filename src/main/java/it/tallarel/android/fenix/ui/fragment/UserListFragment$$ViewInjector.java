/*
 * Binds UserListFragment's tab strip and view pager from a view hierarchy by resource id, and
 * clears them again in reset.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;

public class UserListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserListFragment target, Object source) {
    View view;
    // The field name given here appears in the error ButterKnife raises if the required view is
    // missing.
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  /**
   * Nulling the fields releases the old views once the fragment's view goes away.
   */
  public static void reset(UserListFragment target) {
    target.mTabs = null;
    target.mViewPager = null;
  }
}
