/*
 * Tests UserListActivity, the screen for a single list, opened the way the app opens it.
 * UserListActivity.start is called from a plain host activity, and the intent it started is then
 * used to build the screen. The screen's ViewPager holds a tweets page and a members page, which
 * page() finds by the tag FragmentPagerAdapter gives each fragment. The tests cover paging back
 * without a duplicate, pull-to-refresh bringing a newer tweet to the top, and the members tab.
 * They also cover the follow, pin and unfollow menu actions, follow state not leaking to another
 * open list, and a delete confirmation that survives rotation.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.service.PinnedListService;
import it.tallarel.android.fenix.testing.StandIn;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

  /** Someone's list: its tweets, pulled fresh and paged back, its members, follow, pin, unfollow. */
  @Test public void listTweetsMembersFollowPin() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Lister"), owner = StandIn.newUser("Curator"), cat = StandIn.newUser("Tom Cat");
    long listId = s.addList(owner, "Cats", "all cats", true);
    s.addListMember(listId, cat);
    s.addListMember(listId, StandIn.newUser("Quiet Kitty"));
    // Indexes run 0 to 200, so "meow 200" is the newest and "meow 0" is the only tweet left for a
    // second page of 200.
    for (int i = 0; i < 201; i++) s.addTweet(cat, "meow " + i); // one more than a page
    StandIn.signIn(me);

    Activity host = Robolectric.setupActivity(Activity.class);
    UserListActivity.start(host, TwitterClient.get().getUserLists(s.user(owner).screenName).get(0)); // as the Lists tab does
    UserListActivity a = open(UserListActivity.class, started(host, UserListActivity.class));
    assertTrue(text(a).contains("Cats"));
    ListView tweets = page(a, 0);
    // The first page loads 200 of the 201 tweets, newest first, so the first row after the headers
    // is "meow 200".
    until(() -> tweets.getAdapter() != null && count(tweets) == 200);
    assertTrue(text(tweets.getAdapter().getView(tweets.getHeaderViewsCount(), null, tweets)).contains("meow 200"));

    while (tweets.canScrollVertically(1)) tweets.scrollListBy(tweets.getHeight()); // to the bottom
    until(() -> count(tweets) > 200);
    settle();
    // 200 rows plus the one older tweet make 201. A count of 202 would mean the tweet at the page
    // boundary was added twice. settle lets any further load finish before counting.
    assertEquals("a tweet shows twice", 201, count(tweets));

    // The new tweet is newer than all 201, so a refresh must put it first.
    long fresh = s.addTweet(cat, "purr now");
    while (tweets.canScrollVertically(-1)) tweets.scrollListBy(-tweets.getHeight()); // back to the top
    SwipeRefreshLayout pull = (SwipeRefreshLayout) tweets.getParent();
    assertTrue(pull.isEnabled());
    // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh on
    // it does what a completed pull gesture does, without simulating the drag.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull-down ends with
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    // 201 + 1 = 202 rows, and the first item after the headers is the new tweet.
    until(() -> count(tweets) == 202);
    assertEquals(fresh, ((Tweet) tweets.getAdapter().getItem(tweets.getHeaderViewsCount())).getId());

    click(a, "Members");
    // Tapping the Members tab must move the pager to page 1, whose list shows the second member.
    assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
    waitRows(page(a, 1), "Quiet Kitty");

    menu(a, R.id.action_follow_list);
    toast("You are following the list");
    // Following subscribes the viewer in the state; the same menu item is used later to unfollow.
    assertTrue(s.list(listId).subscribers.contains(me));
    menu(a, R.id.action_pin_list);
    toast("Added as a column");
    // Pinning stores a PinnedListNavigationItem with this list's id in the viewer's navigation
    // preferences, and starts PinnedListService.
    boolean pinned = false;
    for (Object n : Prefs.get(RuntimeEnvironment.getApplication()).getNavigation(me)) {
      pinned |= n instanceof PinnedListNavigationItem && ((PinnedListNavigationItem) n).getListId() == listId;
    }
    assertTrue(pinned);
    assertEquals(PinnedListService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    menu(a, R.id.action_follow_list);
    toast("You unfollowed the list");
    assertTrue(!s.list(listId).subscribers.contains(me));
  }

  /** Following another list leaves the list open below it as it was. */
  @Test public void followingAnotherList() throws Exception {
    State s = StandIn.state();
    long owner = StandIn.newUser("Owner Of Two");
    s.addList(owner, "Dogs", "", true);
    s.addList(owner, "Birds", "", true);
    StandIn.signIn(StandIn.newUser("Two Lists"));
    List<UserList> lists = TwitterClient.get().getUserLists(s.user(owner).screenName);
    Activity host = Robolectric.setupActivity(Activity.class);
    UserListActivity.start(host, lists.get(0));
    UserListActivity first = open(UserListActivity.class, started(host, UserListActivity.class));
    // Two list screens stay open, the first below the second; following the second list must leave
    // the first one's menu title at "Follow".
    UserListActivity.start(host, lists.get(1));
    UserListActivity second = open(UserListActivity.class, started(host, UserListActivity.class));
    menu(second, R.id.action_follow_list);
    toast("You are following the list");
    assertEquals("Follow", item(first, R.id.action_follow_list).getTitle().toString());
  }

  /** The delete question, still open after the screen turns, deletes the list. */
  @Test public void deleteConfirmedAfterRotation() throws Exception {
    long me = StandIn.newUser("Turning Lister");
    long listId = StandIn.state().addList(me, "Old", "", true);
    StandIn.signIn(me);
    Activity host = Robolectric.setupActivity(Activity.class);
    UserListActivity.start(host, TwitterClient.get().getUserLists(StandIn.state().user(me).screenName).get(0));
    ActivityController<UserListActivity> c = Robolectric.buildActivity(UserListActivity.class, started(host, UserListActivity.class)).setup();
    // The delete confirmation is opened and the activity is then recreated. idle lets the dialog
    // come back before its positive button is pressed.
    menu(c.get(), Menu.FIRST + 1); // Delete list
    c.recreate();
    idle();
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    until(() -> StandIn.state().list(listId) == null);
  }

  /** The list of the pager's page i (0 tweets, 1 members). */
  private static ListView page(UserListActivity a, int i) {
    // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
    // fragment can be found without its adapter.
    return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)
        .getView().findViewById(android.R.id.list);
  }

  /**
   * Counts only data rows. For example, an adapter of 202 with one header and one footer holds 200
   * tweets.
   */
  private static int count(ListView l) {
    return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
  }
}
