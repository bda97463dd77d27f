package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;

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
}
