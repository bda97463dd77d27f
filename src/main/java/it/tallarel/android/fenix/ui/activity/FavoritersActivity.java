package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.FavoritersFragment;

public class FavoritersActivity extends ThemedActivity implements
    OnItemClickListener<User> {

  private static final String ARG_TWEET = "arg_tweet";

  /**
   * The tweet travels as a Parcelable extra and is read back in onCreate.
   */
  public static void start(Activity context, Tweet tweet) {
    Intent i = new Intent(context, FavoritersActivity.class);
    i.putExtra(ARG_TWEET, tweet);
    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayUseLogoEnabled(false);
    setTitle(R.string.favoriters_title);
    // Only the first creation adds the fragment; after recreation the restored one is kept.
    if (savedInstanceState == null) {
      // Null if the activity was started without the extra, which the fragment then receives as
      // is.
      Tweet tweet = getIntent().getParcelableExtra(ARG_TWEET);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, FavoritersFragment.newInstance(tweet))
          .commit();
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

  /**
   * Opens the profile of a user picked from the likers list.
   */
  @Override public void onItemSelected(User item) {
    UserActivity.launch(FavoritersActivity.this, item.getScreenName(),
        item.getName(), item.getProfileImageUrl());
  }
}
