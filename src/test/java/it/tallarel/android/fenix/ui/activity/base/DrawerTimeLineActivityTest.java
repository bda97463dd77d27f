package it.tallarel.android.fenix.ui.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.SignInActivity;
import it.tallarel.android.fenix.ui.activity.UserListActivity;
import it.tallarel.android.fenix.ui.activity.WelcomeActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTimeLineActivityTest {

  // ---- how a person drives the screens (shared with the other tests of issue 8) ----

  /** Lets the main looper run for a second (animations, posted work). */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The activity the app asked to start, created and shown. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T startNext(Class<T> expected) {
    Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(expected.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(expected, i).setup().get();
    idle();
    return a;
  }

  public static boolean shows(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The row at p: the one shown, else one made for the purpose. */
  private static View row(ListView list, int p) {
    int shown = p - list.getFirstVisiblePosition();
    return shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(p, null, list);
  }

  public static boolean hasRow(ListView list, String text) {
    for (int p = 0; p < list.getAdapter().getCount(); p++) if (shows(row(list, p), text)) return true;
    return false;
  }

  public static void tapRow(ListView list, String text) {
    for (int p = 0; p < list.getAdapter().getCount(); p++) {
      if (shows(row(list, p), text)) {
        list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
        idle();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /** Opens the drawer, which reads it again. */
  public static ListView drawer(Activity a) {
    DrawerLayout layout = (DrawerLayout) a.findViewById(R.id.drawer_layout);
    layout.openDrawer(GravityCompat.START);
    // The slide advances on each drawn frame (computeScroll), which nothing draws here.
    for (int i = 0; i < 100 && !layout.isDrawerOpen(GravityCompat.START); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      layout.computeScroll();
    }
    assertTrue(layout.isDrawerOpen(GravityCompat.START));
    idle();
    return (ListView) a.findViewById(R.id.drawer_list);
  }

  public static void tap(Activity a, int id) {
    a.findViewById(id).performClick();
    idle();
  }

  /** Picks the toolbar menu entry with this title. */
  public static void menu(Activity a, String title) {
    Menu m = ((Toolbar) a.findViewById(R.id.main_toolbar)).getMenu();
    for (int i = 0; i < m.size(); i++) {
      if (title.equals(m.getItem(i).getTitle().toString())) {
        m.performIdentifierAction(m.getItem(i).getItemId(), 0);
        idle();
        return;
      }
    }
    throw new AssertionError("no menu " + title);
  }

  public static AlertDialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    return (AlertDialog) d;
  }

  public static void press(AlertDialog d, int button) {
    d.getButton(button).performClick();
    idle();
  }

  private static String drawerName(Activity a) {
    return ((TextView) a.findViewById(R.id.user_name)).getText().toString();
  }

  // ---- the jobs ----

  /** A second account signs in from the drawer; the chooser switches back; log out leaves the other, then sign-in. */
  @Test public void addSwitchAndLogOutAccounts() {
    long ada = StandIn.newUser("Ada First"), bea = StandIn.newUser("Bea Second");
    StandIn.signIn(ada);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("Ada First", drawerName(main));

    tap(main, R.id.drawer_add_account);
    SignInActivity signIn = startNext(SignInActivity.class);
    WebView web = (WebView) signIn.findViewById(R.id.webview);
    ShadowWebView shadowWeb = shadowOf(web);
    StandIn.until(() -> shadowWeb.getLastLoadedUrl() != null, 10000);
    String token = Uri.parse(shadowWeb.getLastLoadedUrl()).getQueryParameter("oauth_token");
    shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web,
        "fenix-callback:///?oauth_token=" + token + "&oauth_verifier=" + StandIn.state().authorize(token, bea));
    StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
    main = startNext(MainActivity.class);
    assertEquals("Bea Second", drawerName(main));
    assertEquals(2, DataStore.get().getAccounts().size());

    tap(main, R.id.drawer_switch_account);
    tapRow((ListView) dialog().findViewById(R.id.list_view), "Ada First");
    main = startNext(MainActivity.class);
    assertEquals("Ada First", drawerName(main));
    assertEquals(ada, DataStore.get().getCurrentAccount().getId());

    tap(main, R.id.drawer_logout);
    main = startNext(MainActivity.class);
    assertEquals("Bea Second", drawerName(main));
    List<Account> left = DataStore.get().getAccounts();
    assertEquals(1, left.size());
    assertEquals(bea, left.get(0).getId());

    tap(main, R.id.drawer_logout);
    assertTrue(DataStore.get().getAccounts().isEmpty());
    startNext(WelcomeActivity.class);
    startNext(SignInActivity.class);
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
    tapRow(drawer, main.getString(R.string.lists));
    tapRow(drawer, "Reading");
    UserListActivity list = startNext(UserListActivity.class);

    menu(list, list.getString(R.string.edit_list));
    form = dialog();
    assertEquals("Reading", ((EditText) form.findViewById(R.id.list_name)).getText().toString());
    ((EditText) form.findViewById(R.id.list_name)).setText("Reading now");
    press(form, DialogInterface.BUTTON_POSITIVE);
    StandIn.until(() -> "Reading now".equals(list.getTitle().toString()), 10000);
    assertEquals("Reading now", onServer.name);

    menu(list, list.getString(R.string.list_delete));
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    StandIn.until(list::isFinishing, 10000);
    assertNull(StandIn.state().list(onServer.id));
    assertFalse(hasRow(drawer(main), "Reading now"));
  }
}
