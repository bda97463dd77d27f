/*
 * Checks the two-pane layout. With the sw600dp qualifier, clicking a tweet in ProfileActivity's
 * list opens it in a secondary container beside the list. A volume key press must leave that pane
 * open, and Back must close it, its width dropping to 0. press sends a full key press and then
 * advances the main looper by a second so the pane's change can take place.
 */
package it.tallarel.android.fenix.ui.activity.base;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.ProfileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

  private static void press(ProfileActivity a, int keyCode) {
    // Both the down and the up event are sent, because Activity's default Back handling acts on
    // the key's release.
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** In two panes a tweet opens beside the list; a volume key leaves it open, Back closes it. */
  @Config(qualifiers = "sw600dp")
  @Test public void onlyBackClosesSecondaryPanel() {
    long me = StandIn.newUser("Tablet");
    long tweetId = StandIn.state().addTweet(me, "wide screen");
    StandIn.signIn(me);
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    ListView list = (ListView) profile.findViewById(android.R.id.list);
    // position is -1 until the tweet has loaded into the adapter.
    StandIn.until(() -> position(list, tweetId) >= 0, 10000);

    shadowOf(list).performItemClick(position(list, tweetId));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View panel = profile.findViewById(R.id.secondary_container);
    // A width above 0 is taken as the pane being shown.
    assertTrue(panel.getWidth() > 0);

    press(profile, KeyEvent.KEYCODE_VOLUME_UP);
    assertTrue("volume key closed the panel", panel.getWidth() > 0);
    press(profile, KeyEvent.KEYCODE_BACK);
    assertEquals(0, panel.getWidth());
  }

  private static int position(ListView list, long tweetId) {
    // Returns an adapter position, so header rows are counted. This matches what performItemClick
    // expects; -1 means the tweet is not loaded yet.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object o = list.getAdapter().getItem(i);
      if (o instanceof Tweet && ((Tweet) o).getId() == tweetId) return i;
    }
    return -1;
  }
}
