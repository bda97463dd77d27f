/*
 * Shows one tweet in a TweetFragment inside a sliding pane over a translucent theme, so the
 * previous screen shows through while swiping. Callers start it with either a Tweet parcelable or
 * a tweet id; onCreate prefers the parcelable when present. Swiping the pane fully open finishes
 * the activity. As the TweetEventListener, it turns the fragment's requests into a UserActivity
 * launch, another TweetActivity, or a strategy from the entity and media factories that runs
 * against this activity.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import it.tallarel.android.fenix.MediaEntityStrategyFactory;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.TweetEntityStrategyFactory;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.ui.fragment.TweetFragment;
import it.tallarel.android.fenix.ui.widget.SlidingPaneLayout;
import it.tallarel.android.fenix.util.Lumber;

import java.util.List;

public class TweetActivity extends FragmentActivity implements TweetEventListener {
  private static final String TAG = Lumber.makeLogTag(TweetActivity.class);
  /**
   * Private because only the id-based start writes it; onCreate falls back to it when ARG_TWEET is
   * absent.
   */
  private static final String ARG_TWEET_ID = "arg_tweet_id";
  public static final String ARG_TWEET = "arg_tweet";

  public static void start(Activity context, Tweet tweet) {
    final Intent i = new Intent(context, TweetActivity.class);
    i.putExtra(ARG_TWEET, tweet);
    context.startActivity(i);
    // The enter animation is applied by the caller right after startActivity, and the outgoing
    // activity gets none.
    context.overridePendingTransition(R.anim.slide_in_left, 0);
  }

  public static void start(Activity context, long tweetId) {
    final Intent i = new Intent(context, TweetActivity.class);
    i.putExtra(ARG_TWEET_ID, tweetId);
    context.startActivity(i);
    context.overridePendingTransition(R.anim.slide_in_left, 0);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int theme = Integer.parseInt(prefs.getString(getString(R.string.pref_key_theme),
        getString(R.string.pref_default_theme)));
    // Same theme preference mapping as the other screens, but with translucent variants. It is
    // applied before super.onCreate and setContentView so the inflated views use it.
    if (theme == 1) setTheme(R.style.Theme_Dark_Translucent);
    else if (theme == 2) setTheme(R.style.Theme_Black_Translucent);
    else setTheme(R.style.Theme_Light_Translucent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tweet);

    SlidingPaneLayout slidingLayout = (SlidingPaneLayout)findViewById(R.id.sliding_container);
    // A fade colour of 0 is fully transparent, so the screen underneath is not tinted while the
    // pane slides.
    slidingLayout.setSliderFadeColor(0);
    slidingLayout.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
      @Override
      public void onPanelOpened(View view) {
        // The pane opening means the tweet was swiped away, so the activity finishes with no extra
        // exit animation.
        finish();
        overridePendingTransition(0, 0);
      }
    });

    if (savedInstanceState == null) {
      final TweetFragment f;
      if (getIntent().hasExtra(ARG_TWEET)) {
        f = TweetFragment.newInstance((Tweet) getIntent().getParcelableExtra(ARG_TWEET));
      } else {
        // A missing id extra reaches the fragment as -1.
        f = TweetFragment.newInstance(getIntent().getLongExtra(ARG_TWEET_ID, -1));
      }
      getSupportFragmentManager().beginTransaction().add(R.id.tweet_fragment, f).commit();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Reverses the entry slide when leaving with back.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public void loadTweetResource(TweetEntity entity, Tweet sourceTweet) {
    // A null entity is ignored; otherwise the factory picks the strategy for that entity and
    // source tweet.
    if (entity != null) {
      new TweetEntityStrategyFactory()
          .getDefaultStrategy(entity, sourceTweet)
          .run(TweetActivity.this);
    }
  }

  @Override
  public void loadUser(SimpleUser user) {
    UserActivity.launch(this, user.getScreenName(), user.getName(), user.getProfileImageUrl());
  }

  @Override
  public void loadUser(String userScreenName) {
    UserActivity.launch(this, userScreenName);
  }

  @Override
  public void loadTweet(Tweet tweet) {
    TweetActivity.start(this, tweet);
  }

  @Override
  public void loadMediaEntity(MediaEntity entity, Tweet sourceTweet, View sourceView) {
    new MediaEntityStrategyFactory()
        .getDefaultStrategy(entity, sourceTweet)
        .run(this);
  }

  @Override
  public void showImages(int position, List<MediaEntityWrapper> images) {
    // The strategy gets the whole image list plus the tapped position, so viewing can start at
    // that image.
    new MediaEntityStrategyFactory()
        .getDefaultStrategy(images, position)
        .run(this);
  }
}
