/*
 * Binds a UserFragment's view fields from an inflated layout and clears them again. inject first
 * runs the base list fragment's binding. It then looks up each id through the finder and casts the
 * view to the field's type where that type is narrower than View. It also hooks the relationship
 * button to toggleRelationship. reset runs the base reset and then sets the same ten fields back
 * to null. Both methods write the fields directly, so those fields must not be private in
 * UserFragment.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment$$ViewInjector;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.sephiroth.android.library.widget.HListView;

public class UserFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error naming the quoted field when the id is missing
   * from source, so binding stops at the first absent id.
   */
  public static void inject(ButterKnife.Finder finder, final UserFragment target, Object source) {
    // The base class's fields are bound before this class's own fields.
    BaseListFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.list_background, "field 'mListBackground'");
    target.mListBackground = view;
    view = finder.findRequiredView(source, R.id.relationship_button, "field 'mRelationshipButton' and method 'toggleRelationship'");
    target.mRelationshipButton = view;
    // The debouncing listener collapses a quick burst of taps into one toggleRelationship call
    // rather than several follow or unfollow requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleRelationship();
        }
      });
    view = finder.findRequiredView(source, R.id.relationship_progress_bar, "field 'mRelationshipProgressBar'");
    target.mRelationshipProgressBar = view;
    view = finder.findRequiredView(source, R.id.user_location, "field 'mLocationView'");
    // The cast throws ClassCastException if the view found at this id is not a TextView.
    target.mLocationView = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_description, "field 'mDescriptionView'");
    target.mDescriptionView = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_website, "field 'mWebsiteView'");
    target.mWebsiteView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabsView'");
    target.mTabsView = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.user_tabs_placeholder, "field 'mTabsPlaceholder'");
    target.mTabsPlaceholder = view;
    view = finder.findRequiredView(source, R.id.user_followed, "field 'mUserFollowedView'");
    target.mUserFollowedView = (TextView) view;
    view = finder.findRequiredView(source, R.id.media_container, "field 'mMediaContainerListView'");
    target.mMediaContainerListView = (HListView) view;
  }

  public static void reset(UserFragment target) {
    // Clearing mirrors inject: the base fields are cleared first, then every field that inject set
    // here.
    BaseListFragment$$ViewInjector.reset(target);

    target.mListBackground = null;
    target.mRelationshipButton = null;
    target.mRelationshipProgressBar = null;
    target.mLocationView = null;
    target.mDescriptionView = null;
    target.mWebsiteView = null;
    target.mTabsView = null;
    target.mTabsPlaceholder = null;
    target.mUserFollowedView = null;
    target.mMediaContainerListView = null;
  }
}
