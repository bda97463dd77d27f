/*
 * Shows a user profile by hosting a ProfileFragment under an overlaid, transparent action bar,
 * with the light, dark or black theme taken from the stored theme preference. onCreate must
 * request the overlay window feature first, then apply the theme and inflate the layout. It then
 * adds the fragment only on a fresh start, and on wider layouts shifts the secondary container
 * down by the action bar height. The home button navigates up to the parent activity.
 */
package it.tallarel.android.fenix.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.activity.base.TimelineActivity;
import it.tallarel.android.fenix.ui.fragment.ProfileFragment;

public class ProfileActivity extends TimelineActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Must run before any content view is set, because requesting a window feature after that
    // throws.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

    super.onCreate(savedInstanceState);

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The preference is stored as a string: "1" selects dark, "2" black, and any other number the
    // light overflow theme; a non-numeric value makes parseInt throw.
    final int theme = Integer.parseInt(prefs.getString(getString(R.string.pref_key_theme),
        getString(R.string.pref_default_theme)));
    if (theme == 1) setTheme(R.style.Theme_Dark);
    else if (theme == 2) setTheme(R.style.Theme_Black);
    else setTheme(R.style.Theme_Light_Overflow);
    setContentView(R.layout.activity_user);
    ButterKnife.inject(this);

    getSupportActionBar().setBackgroundDrawable(null);
    getSupportActionBar().setDisplayUseLogoEnabled(false);

    // After recreation the fragment manager restores the existing fragment, so adding again would
    // stack a second ProfileFragment.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, new ProfileFragment())
          .commit();
    }
    if (getSecondaryContainer() != null) {
      //hack to display content under toolbar
      TypedValue tv = new TypedValue();
      getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getSecondaryContainer().getLayoutParams();
      // The bar size is converted to pixels for the current screen, e.g. 56dp at density 2.0 gives
      // a 112 px top margin.
      lp.topMargin = TypedValue.complexToDimensionPixelSize(tv.data,
          getResources().getDisplayMetrics());
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
