/*
 * Runs the OAuth sign-in flow of SignInActivity against StandIn. openLoginPage builds the screen
 * and reads the request token from the URL its WebView loads. callback passes the callback URL to
 * the WebViewClient as the page's redirect would. Each test then checks DataStore and whether
 * MainActivity was started. The three fields are filled by openLoginPage, so callback and the
 * assertions depend on it having run first. Before each test, SignInActivity subscribers still
 * held by the process-wide default EventBus are unregistered.
 */
package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.testing.StandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
  private ActivityController<SignInActivity> controller;
  private SignInActivity activity;
  private WebView web;

  /** Sign-in screens that earlier tests left open still listen on the bus: they are left first. */
  @Before public void leaveEarlierScreens() throws Exception {
    // The bus's private subscriber map is read through reflection, and its keys are copied so
    // unregister can change the map while the loop runs.
    Field f = EventBus.class.getDeclaredField("typesBySubscriber");
    f.setAccessible(true);
    for (Object s : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
      if (s instanceof SignInActivity) EventBus.getDefault().unregister(s);
    }
  }

  /** Behind the gate: the sign-in screen opens the stand-in's login page; returns its request token. */
  private String openLoginPage() {
    StandIn.server();
    StandIn.bootstrapped();
    controller = Robolectric.buildActivity(SignInActivity.class).setup();
    activity = controller.get();
    web = (WebView) activity.findViewById(R.id.webview);
    ShadowWebView shadow = shadowOf(web);
    // The login URL loads asynchronously, so the last loaded URL is polled with a limit of 10000.
    StandIn.until(() -> shadow.getLastLoadedUrl() != null, 10000);
    String url = shadow.getLastLoadedUrl();
    // The URL must be the authentication URL from the twitter4j system property followed by a
    // query string.
    assertTrue(url, url.startsWith(System.getProperty("twitter4j.oauth.authenticationURL") + "?"));
    assertEquals("test-consumer-key", StandIn.state().lastConsumerKey());
    // The oauth_token parameter is the request token that the callback has to return.
    return Uri.parse(url).getQueryParameter("oauth_token");
  }

  /** The login page's form sent, the WebView hands the callback to the screen as it would. */
  private void callback(String token, String verifier) {
    // A true result means the screen took over the callback URL instead of letting the WebView
    // load it.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
        "fenix-callback:///?oauth_token=" + token + "&oauth_verifier=" + verifier));
  }

  @Test public void signInStoresTheAccountAndOpensMain() {
    long id = StandIn.newUser("Signing Person");
    String token = openLoginPage();
    // authorize binds the token to the user and returns the verifier that makes the exchange
    // succeed.
    callback(token, StandIn.state().authorize(token, id));
    StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);

    Intent main = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    // MainActivity is told that this is a first launch, and the sign-in screen finishes itself.
    assertTrue(main.getBooleanExtra("arg_first_launch", false));
    assertTrue(activity.isFinishing());
    State.User u = StandIn.state().user(id);
    Account a = DataStore.get().getCurrentAccount();
    assertEquals(id, a.getId());
    assertEquals("Signing Person", a.getName());
    assertEquals(u.screenName, a.getScreenName());
    assertEquals(u.token, a.getAccessToken());
    assertEquals(u.tokenSecret, a.getAccessTokenSecret());
    // Exactly one account is stored, the one just signed in.
    assertEquals(1, DataStore.get().getAccounts().size());
  }

  /** Left for a moment while the token exchange runs: back on the screen, the account is stored and main opens. */
  @Test public void signInDoneWhileAwayCompletesOnReturn() {
    long id = StandIn.newUser("Away Person");
    String token = openLoginPage();
    // The verify_credentials count is taken before the callback, so the wait below sees the
    // request this sign-in makes.
    int checks = StandIn.state().requests("account/verify_credentials").size();
    callback(token, StandIn.state().authorize(token, id));
    // The screen is stopped while the exchange runs and only resumed after the request and settle.
    // The stored account and the start of MainActivity therefore have to come through the return
    // to the screen.
    controller.pause().stop();
    StandIn.until(() -> StandIn.state().requests("account/verify_credentials").size() > checks, 10000);
    StandIn.settle();
    controller.start().resume();
    StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(id, DataStore.get().getCurrentAccount().getId());
  }

  @Test public void refusedTokenExchangeLeavesNoAccount() {
    String token = openLoginPage();
    // The access-token requests are counted first, so the wait detects the exchange that the wrong
    // verifier triggers.
    int exchanges = StandIn.state().requests("oauth/access_token").size();
    callback(token, "not-the-verifier");
    StandIn.until(() -> StandIn.state().requests("oauth/access_token").size() > exchanges, 10000);
    StandIn.settle();

    // A refused exchange starts nothing and leaves neither a current account nor any stored
    // account.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(DataStore.get().getCurrentAccount());
    assertTrue(DataStore.get().getAccounts().isEmpty());
  }
}
