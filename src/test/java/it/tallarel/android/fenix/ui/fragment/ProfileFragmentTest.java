/*
 * Checks that tapping the favourite button on the signed-in user's own tweet in ProfileActivity
 * makes TwitterService send a favorites/create request for that tweet as that user. Robolectric
 * only records a started service, so the test runs the recorded intent itself. It then searches
 * the requests kept in StandIn's state.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.content.Intent;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.State;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

  /**
   * Returns the adapter index of the Tweet with this id, or -1. Items that are not Tweets are
   * skipped, so the result is a true adapter position that getView can use.
   */
  private static int position(ListView list, long tweetId) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object o = list.getAdapter().getItem(i);
      if (o instanceof Tweet && ((Tweet) o).getId() == tweetId) return i;
    }
    return -1;
  }

  /** The star on a tweet in your own profile likes it at Twitter. */
  @Test public void starOnOwnTweetLikesIt() {
    long me = StandIn.newUser("Profiler");
    long tweetId = StandIn.state().addTweet(me, "a tweet of mine");
    StandIn.signIn(me);
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    ListView list = (ListView) profile.findViewById(android.R.id.list);
    // The test goes on only once the tweet has a row, since a -1 position would break the getView
    // call below.
    StandIn.until(() -> position(list, tweetId) >= 0, 10000);

    list.getAdapter().getView(position(list, tweetId), null, list).findViewById(R.id.favorite_button).performClick();
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertNotNull("no service started", service);
    // handleIntent runs the service's work on the test thread, so the request is recorded before
    // the loop reads it.
    Robolectric.buildIntentService(TwitterService.class, service).create().handleIntent();
    boolean liked = false;
    for (State.Hit h : StandIn.state().requests("favorites/create")) {
      // One matching request is enough. The id is compared as text, so tweet 42 must arrive as the
      // parameter "42".
      liked |= h.callerId == me && String.valueOf(tweetId).equals(h.params.get("id"));
    }
    assertTrue("the like did not reach Twitter", liked);
  }
}
