/*
 * Tests MainActivity's pager of timeline pages against StandIn's data. One test builds a
 * navigation with a pinned list and a pinned search and visits all eight pages. On each page it
 * checks the title and content, the floating button's action, and that showing a page clears its
 * notification. The other test checks that a refresh of Mentions lands on the last-read marker
 * held in the state. Helpers from MainActivityTest read the current page's list and its text.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.DirectMessageActivity;
import it.tallarel.android.fenix.ui.activity.MainActivity;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.list;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.refreshed;
import static it.tallarel.android.fenix.ui.activity.Screen.runServices;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.frames;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.text;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

  /**
   * Runs before each test, so every activity is built with the StandIn server's system properties
   * already in place.
   */
  @Before public void useThisSandboxServer() {
    StandIn.server().applySystemProperties();
  }

  /** Each page shows what the stand-in holds; the button writes a tweet or a message; showing a page clears its notification. */
  @Test public void pagesShowWhatTheStandInHolds() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Pages Me"), friend = StandIn.newUser("Pages Friend"), fan = StandIn.newUser("Pages Fan");
    s.follow(me, friend);
    String myName = s.user(me).screenName;
    // The liked tweet fills both Timeline and Likes. The #pinsearch tweet fills the
    // favourite-users page and the pinned search. The mention fills Mentions and the Pals list.
    long liked = s.addTweet(friend, "a tweet I like");
    s.favorite(me, liked);
    s.addTweet(friend, "friend talks about #pinsearch");
    s.addTweet(fan, "hello @" + myName + " from a fan");
    // The fan liking the viewer's tweet is what the Activity page shows. The two messages make two
    // unread on the Messages page.
    s.favorite(fan, s.addTweet(me, "my own words"));
    s.addDirectMessage(fan, me, "psst");
    s.addDirectMessage(fan, me, "psst again");
    long listId = s.addList(me, "Pals", "", true);
    s.addListMember(listId, fan);
    Context c = RuntimeEnvironment.getApplication();
    StandIn.signIn(me);
    // Six default pages plus the pinned list at index 6 and the pinned search at index 7 make the
    // eight pages asserted below.
    List<NavigationItem> nav = NavigationFragment.getDefaultNavigation();
    nav.add(6, new PinnedListNavigationItem(listId));
    nav.add(7, new PinnedSearchNavigationItem(DataStore.get().pinnedSearchStore().generateNextId(), "#pinsearch"));
    Prefs.get(c).setNavigation(me, nav);
    DataStore.get().favoriteUsers().add(me, new SimpleUser(friend, "Pages Friend", s.user(friend).screenName));
    // Notification switches are keyed per account by suffixing the account id.
    PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("notifications_mentions_" + me, true)
        .putBoolean("notifications_dm_" + me, true).commit();

    // A first launch with both switches on must post one mention notification and one message
    // notification; it is then torn down before the launch under test.
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arg_first_launch", true)).setup();
    runServices();
    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(2, shadowOf(nm).size()); // new mentions and messages
    first.pause().stop().destroy();

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    runServices();
    ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
    // Pairs of page title and a text that must appear on that page. Page p uses expected[2p] and
    // expected[2p+1]; for example page 3 gives "Messages" and "psst again".
    String[] expected = {"Timeline", "a tweet I like", "Mentions", "from a fan", "Activity", "Pages Fan",
        "Messages", "psst again", "Likes", "a tweet I like", "Favorite users", "friend talks about",
        "Pals", "from a fan", "#pinsearch", "friend talks about #pinsearch"};
    assertEquals(8, pager.getAdapter().getCount());
    for (int page = 0; page < 8; page++) {
      // The page is set with smooth scrolling, and frames runs the animation to its end.
      pager.setCurrentItem(page, true); // as a swipe settles
      frames(pager.getRootView());
      runServices();
      String screen = main.getSupportActionBar().getTitle() + "\n" + text(list(main));
      String item = expected[page * 2 + 1];
      // indexOf equal to lastIndexOf means the item appears exactly once, which catches a row
      // shown twice.
      assertTrue(screen, screen.startsWith(expected[page * 2]) && screen.indexOf(item) >= 0 && screen.indexOf(item) == screen.lastIndexOf(item));
      assertTrue("still loading on page " + page, !spinning(list(main)));
      if (page == 1) assertEquals(1, shadowOf(nm).size()); // the mentions one went when its page showed
      if (page == 5) { // new tweets of a favourite user while their page shows: no notification
        // The last sync time is set to epoch before the favourite user posts twice; the refreshed
        // page must show the new tweets and leave no notification.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("notifications_fav_users_" + me, true).commit();
        Prefs.get(c).setLastTimelineSync(me, new Date(0));
        s.addTweet(friend, "news one");
        s.addTweet(friend, "news two");
        refreshed(list(main));
        assertTrue(text(list(main)).contains("news two"));
        assertEquals(0, shadowOf(nm).size());
      }
      if (page == 0) {
        main.findViewById(R.id.floating_button).performClick();
        assertEquals(ComposeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
      }
      if (page == 3) {
        // The unread count, 2, is shown just before the last message of the conversation.
        assertTrue(screen.contains("\n2\npsst again")); // two unread
        shadowOf(main).clickMenuItem(R.id.action_mark_all_dms_read);
        idle();
        // After marking all read, the row ends with the sender's screen name and last message,
        // with no count between them.
        assertTrue(text(list(main)).endsWith(s.user(fan).screenName + "\npsst again\n"));
        assertEquals(0, DataStore.get().getDirectMessagesUnreadCount(me));

        main.findViewById(R.id.floating_button).performClick(); // a new message: to whom?
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.search_user_text)).setText("Pages Fan");
        ListView found = (ListView) d.findViewById(R.id.search_user_list);
        // The user search answers asynchronously, so its results are polled for up to 10000 ms
        // before the first is picked.
        StandIn.until(() -> found.getAdapter().getCount() > 0, 10000);
        shadowOf(found).performItemClick(0);
        Intent dm = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectMessageActivity.class.getName(), dm.getComponent().getClassName());
        assertEquals(fan, ((SimpleUser) dm.getParcelableExtra("arg_user")).getId());
      }
    }
    assertEquals(0, shadowOf(nm).size()); // and the messages one on the messages page
  }

  /** With the last-read marker on, a pull on the Mentions page goes to the last-read mention that it brings. */
  @Test public void mentionsPullFollowsTheMarker() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Marked Me"), fan = StandIn.newUser("Marked Fan");
    String myName = s.user(me).screenName;
    // m[0] to m[19] are stored now; m[20] is added after the first load.
    long[] m = new long[21];
    for (int i = 0; i < 20; i++) m[i] = s.addTweet(fan, "mention " + i + " of @" + myName);
    Context c = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("pref_key_tweetmarker", true).commit();
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arg_first_launch", true)).setup().get();
    runServices();
    ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
    pager.setCurrentItem(1, true);
    frames(pager.getRootView());

    m[20] = s.addTweet(fan, "mention 20 of @" + myName);
    // With the marker at m[10], the mentions newer than it are m[11] to m[20], so 20 − 10 = 10 is
    // shown in the title, and the list is positioned on m[10].
    s.setMarker(myName, "mentions", m[10]); // read on another device up to the eleventh
    refreshed(list(main));
    frames(pager.getRootView());
    assertEquals("Mentions (10)", main.getSupportActionBar().getTitle().toString());
    assertEquals((Long) m[10], top(list(main)));
  }

  private static boolean spinning(View v) {
    // A ProgressBar counts only if isShown, which requires it and all its ancestors to be visible.
    // Groups are searched depth first and stop at the first hit.
    if (v instanceof ProgressBar) return v.isShown();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      if (spinning(((ViewGroup) v).getChildAt(i))) return true;
    }
    return false;
  }
}
