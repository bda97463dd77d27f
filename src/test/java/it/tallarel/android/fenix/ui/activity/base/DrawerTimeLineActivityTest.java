/*
 * Exercises the navigation drawer of MainActivity against StandIn's accounts. It adds a second
 * account through the OAuth web sign-in, switches between accounts, logs each one out, and
 * creates, edits and deletes lists, including a form kept through rotation. Each step taps a
 * drawer entry and then takes the next started activity, so the order of activity starts is
 * checked along with what DataStore holds. nextStart reruns DataStore's private init so the store
 * is read back as the app's next launch would read it.
 */
package it.tallarel.android.fenix.ui.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.SignInActivity;
import it.tallarel.android.fenix.ui.activity.UserListActivity;
import it.tallarel.android.fenix.ui.activity.WelcomeActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTimeLineActivityTest {

  /**
   * Reads the account name shown in the drawer header.
   */
  private static String drawerName(Activity a) {
    return ((TextView) a.findViewById(R.id.user_name)).getText().toString();
  }

  /** A second account signs in from the drawer; the chooser switches back; log out leaves the other, then sign-in. */
  @Test public void addSwitchAndLogOutAccounts() throws Exception {
    long ada = StandIn.newUser("Ada First"), bea = StandIn.newUser("Bea Second");
    StandIn.state().addTweet(ada, "mine");
    StandIn.signIn(ada);
    // The first account's home timeline is filled so that logging out can be shown to empty it.
    DataStore.get().addToHomeTimeline(ada, TwitterClient.get().getTwitterInstance().getHomeTimeline());
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("Ada First", drawerName(main));

    tap(main, R.id.drawer_add_account);
    SignInActivity signIn = startNext(SignInActivity.class);
    WebView web = (WebView) signIn.findViewById(R.id.webview);
    ShadowWebView shadowWeb = shadowOf(web);
    // The sign-in WebView loads an authorize URL carrying the request token in its oauth_token
    // query parameter.
    StandIn.until(() -> shadowWeb.getLastLoadedUrl() != null, 10000);
    String token = Uri.parse(shadowWeb.getLastLoadedUrl()).getQueryParameter("oauth_token");
    // The state approves that token for the second account. Passing the callback URL to the
    // WebViewClient mirrors the browser's redirect once the user has allowed access.
    shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web,
        "fenix-callback:///?oauth_token=" + token + "&oauth_verifier=" + StandIn.state().authorize(token, bea));
    // Up to 10000 ms for the token exchange to finish and MainActivity to be started.
    StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
    main = startNext(MainActivity.class);
    assertEquals("Bea Second", drawerName(main));
    assertEquals(2, DataStore.get().getAccounts().size());

    tap(main, R.id.drawer_switch_account);
    // The account chooser is a dialog list; picking the first account restarts MainActivity on it.
    tapRow((ListView) dialog().findViewById(R.id.list_view), "Ada First");
    main = startNext(MainActivity.class);
    assertEquals("Ada First", drawerName(main));
    assertEquals(ada, DataStore.get().getCurrentAccount().getId());
    Account restored = nextStart().getCurrentAccount(); // the choice is kept, tokens and all
    assertEquals(StandIn.state().user(ada).token, restored.getAccessToken());
    assertEquals(StandIn.state().user(ada).tokenSecret, restored.getAccessTokenSecret());

    // Logging out removes the current account and its home timeline, and the remaining account
    // becomes current.
    tap(main, R.id.drawer_logout);
    main = startNext(MainActivity.class);
    assertEquals("Bea Second", drawerName(main));
    assertEquals(0, DataStore.get().getHomeTimelineSize(ada));
    List<Account> left = DataStore.get().getAccounts();
    assertEquals(1, left.size());
    assertEquals(bea, left.get(0).getId());

    // Logging out the last account leaves none, so the app falls back to WelcomeActivity and then
    // SignInActivity, and a fresh read finds no current account.
    tap(main, R.id.drawer_logout);
    assertTrue(DataStore.get().getAccounts().isEmpty());
    startNext(WelcomeActivity.class);
    startNext(SignInActivity.class);
    assertNull(nextStart().getCurrentAccount());
  }

  /** The store as the app's next start reads it back. */
  private static DataStore nextStart() throws Exception {
    // init is a private static method taking a Context, so it is invoked reflectively with a null
    // receiver.
    Method init = DataStore.class.getDeclaredMethod("init", Context.class);
    init.setAccessible(true);
    init.invoke(null, RuntimeEnvironment.getApplication());
    return DataStore.get();
  }

  /** The new-list form, still open after the screen turns, creates the list. */
  @Test public void newListFormKeptAcrossRotation() {
    long me = StandIn.newUser("Turning Owner");
    StandIn.signIn(me);
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    tap(c.get(), R.id.drawer_new_list);
    // The form is open when the activity is recreated; idle lets it be restored before it is
    // filled in.
    c.recreate();
    idle();
    AlertDialog form = dialog();
    ((EditText) form.findViewById(R.id.list_name)).setText("Turned");
    press(form, DialogInterface.BUTTON_POSITIVE);
    // The list appears in DataStore only after the create request completes, so this polls for up
    // to 10000 ms.
    StandIn.until(() -> DataStore.get().getUserLists(me).size() == 1, 10000);
    assertEquals("Turned", DataStore.get().getUserLists(me).get(0).getName());
  }

  /** From the drawer: a new list is created, opened, renamed and deleted, on the stand-in too. */
  @Test public void createOpenEditAndDeleteOwnList() {
    long me = StandIn.newUser("List Owner");
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    tap(main, R.id.drawer_new_list);
    AlertDialog form = dialog();
    ((EditText) form.findViewById(R.id.list_name)).setText("Reading");
    ((EditText) form.findViewById(R.id.list_description)).setText("Good reads");
    TextView privacy = (TextView) form.findViewById(R.id.list_privacy);
    // The form opens showing "Public". After the click on that field, the state's list is still
    // asserted public.
    assertEquals("Public", privacy.getText().toString());
    privacy.performClick();
    press(form, DialogInterface.BUTTON_POSITIVE);
    StandIn.until(() -> DataStore.get().getUserLists(me).size() == 1, 10000);
    List<UserList> mine = DataStore.get().getUserLists(me);
    assertEquals(1, mine.size());
    State.UserList onServer = StandIn.state().list(mine.get(0).getId());
    assertEquals("Reading", onServer.name);
    assertEquals("Good reads", onServer.description);
    assertTrue("ticked Public", onServer.isPublic);

    ListView drawer = drawer(main);
    // The lists entry in the drawer is tapped first, then the new list's row, which opens its
    // UserListActivity.
    tapRow(drawer, main.getString(R.string.lists));
    tapRow(drawer, "Reading");
    UserListActivity list = startNext(UserListActivity.class);

    menu(list, Menu.FIRST); // Edit list
    form = dialog();
    assertEquals("Reading", ((EditText) form.findViewById(R.id.list_name)).getText().toString());
    ((EditText) form.findViewById(R.id.list_name)).setText("Reading now");
    press(form, DialogInterface.BUTTON_POSITIVE);
    // The rename is confirmed by the activity title and by the list's name in the state.
    StandIn.until(() -> "Reading now".equals(list.getTitle().toString()), 10000);
    assertEquals("Reading now", onServer.name);

    menu(list, Menu.FIRST + 1); // Delete list
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    // Deleting finishes the list screen; the list must then be gone from the state and from the
    // drawer.
    StandIn.until(list::isFinishing, 10000);
    assertNull(StandIn.state().list(onServer.id));
    assertFalse(hasRow(drawer(main), "Reading now"));
  }
}
