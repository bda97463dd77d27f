/*
 * Checks where WelcomeActivity sends the user. With no account it starts SignInActivity. With an
 * account signed in it starts MainActivity, and a tweet or profile link in a VIEW intent is passed
 * on so that MainActivity opens TweetActivity or UserActivity. route builds WelcomeActivity on a
 * given intent and returns the next intent it started. open runs MainActivity on that intent and,
 * through MainActivityTest.follow, returns the screen MainActivity went on to.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static it.tallarel.android.fenix.ui.activity.MainActivityTest.follow;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

  /** A fresh install goes to sign-in, which can't connect: the licence gate holds. */
  @Test public void freshInstallStopsAtSignIn() {
    // The server is set up but no account is signed in, so WelcomeActivity must choose sign-in.
    StandIn.server();
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

    Robolectric.buildActivity(SignInActivity.class, next).setup();
    // The sign-in screen gets up to 10000 ms to show a toast, which must be the cannot-connect
    // message.
    StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect_to_twitter),
        ShadowToast.getTextOfLatestToast());
  }

  /** Signed in, the app opens on the main screen; tweet and profile links open that tweet or that profile. */
  @Test public void signedInRoutesToMainWithDeepLinks() throws Exception {
    long other = StandIn.newUser("Linked Person");
    long tweet = StandIn.state().addTweet(other, "the linked tweet");
    StandIn.signIn(StandIn.newUser("Welcome Back"));
    // A plain intent with no link must still reach MainActivity, and with no extras.
    Intent main = route(null);
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals(null, main.getExtras());
    // A status link carries the tweet id after "status/", which must open that tweet's screen.
    Activity shown = open(route("https://twitter.com/someone/status/" + tweet));
    assertEquals(TweetActivity.class, shown.getClass());
    assertTrue(screen(shown).contains("the linked tweet"));
    assertEquals(null, route("https://twitter.com/status/" + tweet).getExtras()); // no id where it is looked for
    // A link that is only a screen name opens that user's profile.
    shown = open(route("https://twitter.com/" + StandIn.state().user(other).screenName));
    assertEquals(UserActivity.class, shown.getClass());
    assertTrue(screen(shown).contains("Linked Person"));
  }

  /** The main screen that the intent starts, and the screen that it opens in turn. */
  private static Activity open(Intent main) throws Exception {
    return follow(Robolectric.buildActivity(MainActivity.class, main).setup().get());
  }

  private static Intent route(String link) {
    // A null link stands for a launch with no data, an empty Intent; any other link becomes an
    // ACTION_VIEW intent on its Uri.
    Intent view = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
    return shadowOf(welcome).getNextStartedActivity();
  }
}
