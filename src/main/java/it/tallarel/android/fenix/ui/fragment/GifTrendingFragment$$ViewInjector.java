/*
 * Butter Knife binding for GifTrendingFragment. inject finds view_animator and list_view through
 * the finder, casts them and stores them in the fragment's fields; reset nulls both fields.
 * findRequiredView throws, naming the field, when an id is missing, so fragment_gif_trending must
 * hold both views.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class GifTrendingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.fragment.GifTrendingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'viewAnimator'");
    target.viewAnimator = (ViewAnimator) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(it.tallarel.android.fenix.ui.fragment.GifTrendingFragment target) {
    target.viewAnimator = null;
    target.listView = null;
  }
}
