package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;
import android.net.Uri;

import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityShareLinkTest {

  /** A share link with a url and no text opens the composer with the url alone. */
  @Test public void shareLinkWithoutTextOpensComposerWithUrl() {
    StandIn.signIn(StandIn.newUser("Sharer"));
    Intent link = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://twitter.com/share?url=http%3A%2F%2Fexample.com%2Fa"));
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(ComposeActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("http://example.com/a", next.getStringExtra("arg_initial_text"));
  }
}
