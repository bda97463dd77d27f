package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.preferences.AppearanceSettingsFragment;
import it.tallarel.android.fenix.preferences.BrowserSettingsFragment;
import it.tallarel.android.fenix.preferences.GeneralSettingsFragment;
import it.tallarel.android.fenix.preferences.NavigationSettingsFragment;
import it.tallarel.android.fenix.preferences.NotificationsSettingsFragment;

import java.util.List;

/**
 * Settings: one header per preference fragment.
 */
public class SettingsActivity extends PreferenceActivity {
  private static final Class<?>[] FRAGMENTS = {GeneralSettingsFragment.class,
      AppearanceSettingsFragment.class, BrowserSettingsFragment.class,
      NavigationSettingsFragment.class, NotificationsSettingsFragment.class};
  private static final int[] TITLES = {R.string.settings_general, R.string.settings_appearance,
      R.string.settings_browser, R.string.settings_navigation, R.string.notifications};

  public static void start(Activity context) {
    context.startActivity(new Intent(context, SettingsActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Not a ThemedActivity: the same theme mapping, set before the window is built.
    int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
        .getString(getString(R.string.pref_key_theme), getString(R.string.pref_default_theme)));
    if (theme == 1) setTheme(R.style.Theme_Dark);
    else if (theme == 2) setTheme(R.style.Theme_Black);
    else setTheme(R.style.Theme_Light);
    super.onCreate(savedInstanceState);
  }

  @Override public void onBuildHeaders(List<Header> target) {
    for (int i = 0; i < FRAGMENTS.length; i++) {
      Header header = new Header();
      header.titleRes = TITLES[i];
      header.fragment = FRAGMENTS[i].getName();
      target.add(header);
    }
  }

  @Override protected boolean isValidFragment(String fragmentName) {
    for (Class<?> c : FRAGMENTS) {
      if (c.getName().equals(fragmentName)) return true;
    }
    return false;
  }
}
