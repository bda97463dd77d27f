package it.tallarel.android.fenix.ui.activity;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

  /** A fresh install goes to sign-in, which can't connect: the licence gate holds. */
  @Test public void freshInstallStopsAtSignIn() {
    StandIn.server();
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

    Robolectric.buildActivity(SignInActivity.class, next).setup();
    StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect_to_twitter),
        ShadowToast.getTextOfLatestToast());
  }

  /** Signed in, the app opens on the main screen; tweet and profile links say what to show. */
  @Test public void signedInRoutesToMainWithDeepLinks() {
    StandIn.signIn(StandIn.newUser("Welcome Back"));
    Intent main = route(null);
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals(null, main.getExtras());
    assertEquals(123456789L, route("https://twitter.com/someone/status/123456789").getLongExtra("arg_show_tweet", 0));
    assertEquals("someone", route("https://twitter.com/someone").getStringExtra("arg_show_profile"));
  }

  private static Intent route(String link) {
    Intent view = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
    return shadowOf(welcome).getNextStartedActivity();
  }
}
