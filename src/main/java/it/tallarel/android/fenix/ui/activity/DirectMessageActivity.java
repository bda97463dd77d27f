/*
 * Opens one direct message conversation. The other user travels as a parcelled SimpleUser, the
 * action bar shows their handle, and a DirectMessagesFragment for that user fills the main
 * container. When opened with a notification id, it also clears that notification for the current
 * account.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import it.tallarel.android.fenix.Extras;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.ui.activity.base.TimelineActivity;
import it.tallarel.android.fenix.ui.fragment.DirectMessagesFragment;
import it.tallarel.android.fenix.util.NotificationManager;

/**
 * Single-pane host of one direct message conversation.
 */
public class DirectMessageActivity extends TimelineActivity {
  private static final String ARG_USER = "arg_user";

  public static Intent buildIntent(Context context, SimpleUser user) {
    // A plain SimpleUser copy: a User subclass has no parcel code of its own.
    SimpleUser u = new SimpleUser(user.getId(), user.getName(), user.getScreenName());
    u.setProfileImageUrl(user.getProfileImageUrl());
    return new Intent(context, DirectMessageActivity.class).putExtra(ARG_USER, u);
  }

  public static void start(Activity context, SimpleUser user) {
    context.startActivity(buildIntent(context, user));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    // Read back as SimpleUser, the type that buildIntent puts in; an intent built elsewhere must
    // use the same ARG_USER key.
    SimpleUser user = getIntent().getParcelableExtra(ARG_USER);
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayUseLogoEnabled(false);
    setTitle("@" + user.getScreenName());
    // Only intents carrying the extra clear a notification; because of the hasExtra check the -1
    // default is never used.
    if (getIntent().hasExtra(Extras.EXTRA_CANCEL_NOTIFICATION)) {
      NotificationManager.clear(this, getIntent().getIntExtra(Extras.EXTRA_CANCEL_NOTIFICATION, -1),
          DataStore.get().getCurrentAccount());
    }
    // Added only on first creation; on recreation the fragment manager restores it.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, DirectMessagesFragment.newInstance(user))
          .commit();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up goes to the parent activity declared for this one in the manifest, not simply back.
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
