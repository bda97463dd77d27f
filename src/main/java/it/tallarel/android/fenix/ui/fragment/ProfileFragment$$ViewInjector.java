/*
 * Binds the profile fragment's view fields to views found in a layout, and clears them again.
 * inject first runs the base list fragment's injector, then looks up each required id in source
 * through the Finder and casts it to the field's type; the string names the field in the Finder's
 * message when a view is missing. reset runs the base reset first and then sets every field bound
 * here back to null.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment$$ViewInjector;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.sephiroth.android.library.widget.HListView;

public class ProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.fragment.ProfileFragment target, Object source) {
    BaseListFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // Each lookup is required, so a layout without one of these ids stops injection, and a view of
    // another type fails at the cast.
    view = finder.findRequiredView(source, R.id.list_background, "field 'mListBackground'");
    target.mListBackground = view;
    view = finder.findRequiredView(source, R.id.user_location, "field 'mLocationView'");
    target.mLocationView = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_description, "field 'mDescriptionView'");
    target.mDescriptionView = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_website, "field 'mWebsiteView'");
    target.mWebsiteView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabsView'");
    target.mTabsView = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.user_tabs_placeholder, "field 'mTabsPlaceholder'");
    target.mTabsPlaceholder = view;
    view = finder.findRequiredView(source, R.id.media_container, "field 'mMediaContainerListView'");
    target.mMediaContainerListView = (HListView) view;
    view = finder.findRequiredView(source, R.id.relationship_button_container, "field 'mRelationshipButtonContainer'");
    target.mRelationshipButtonContainer = view;
  }

  public static void reset(it.tallarel.android.fenix.ui.fragment.ProfileFragment target) {
    BaseListFragment$$ViewInjector.reset(target);

    target.mListBackground = null;
    target.mLocationView = null;
    target.mDescriptionView = null;
    target.mWebsiteView = null;
    target.mTabsView = null;
    target.mTabsPlaceholder = null;
    target.mMediaContainerListView = null;
    target.mRelationshipButtonContainer = null;
  }
}
