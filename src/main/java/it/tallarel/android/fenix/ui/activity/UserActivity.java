package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import it.tallarel.android.fenix.Extras;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.ui.activity.base.TimelineActivity;
import it.tallarel.android.fenix.ui.fragment.UserFragment;
import it.tallarel.android.fenix.util.NotificationManager;

/**
 * Profile of any user, by screen name; the twin of ProfileActivity.
 */
public class UserActivity extends TimelineActivity {
  private static final String ARG_USER_NAME = "arg_user_name";
  private static final String ARG_USER_SCREEN_NAME = "arg_user_screen_name";
  private static final String ARG_USER_AVATAR_URL = "arg_user_avatar_url";

  public static Intent buildIntent(Context context, String screenName, String name, String avatarUrl) {
    return new Intent(context, UserActivity.class)
        .putExtra(ARG_USER_SCREEN_NAME, screenName)
        .putExtra(ARG_USER_NAME, name)
        .putExtra(ARG_USER_AVATAR_URL, avatarUrl);
  }

  public static void launch(Activity context, String screenName, String name, String avatarUrl) {
    context.startActivity(buildIntent(context, screenName, name, avatarUrl));
  }

  public static void launch(Activity context, String screenName) {
    launch(context, screenName, null, null);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // As in ProfileActivity: window features go before super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

    super.onCreate(savedInstanceState);

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int theme = Integer.parseInt(prefs.getString(getString(R.string.pref_key_theme),
        getString(R.string.pref_default_theme)));
    if (theme == 1) setTheme(R.style.Theme_Dark);
    else if (theme == 2) setTheme(R.style.Theme_Black);
    else setTheme(R.style.Theme_Light_Overflow);
    setContentView(R.layout.activity_user);

    getSupportActionBar().setBackgroundDrawable(null);
    getSupportActionBar().setDisplayUseLogoEnabled(false);

    final Intent intent = getIntent();
    if (intent.hasExtra(Extras.EXTRA_CANCEL_NOTIFICATION)) {
      NotificationManager.clear(this, intent.getIntExtra(Extras.EXTRA_CANCEL_NOTIFICATION, -1),
          DataStore.get().getCurrentAccount());
    }

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, UserFragment.newInstance(intent.getStringExtra(ARG_USER_NAME),
              intent.getStringExtra(ARG_USER_SCREEN_NAME), intent.getStringExtra(ARG_USER_AVATAR_URL)))
          .commit();
    }
    // With an overlaid action bar the secondary container is pushed below it.
    if (getSecondaryContainer() != null) {
      TypedValue tv = new TypedValue();
      getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getSecondaryContainer().getLayoutParams();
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
