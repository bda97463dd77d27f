package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.testing.StandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.State;
import twitter4j.Paging;

import static it.tallarel.android.fenix.ui.activity.Screen.drawer;
import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.Screen.menu;
import static it.tallarel.android.fenix.ui.activity.Screen.runServices;
import static it.tallarel.android.fenix.ui.activity.Screen.started;
import static it.tallarel.android.fenix.ui.activity.Screen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

  /** Tests of another sandbox (graphics mode) start their own stand-in: point the app at this one's. */
  @Before public void useThisSandboxServer() {
    StandIn.server().applySystemProperties();
  }

  /** After sign-in everything is synced: the timeline shows the stand-in's tweets once each. */
  @Test public void firstLaunchShowsTheStandInTimeline() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Main Me"), friend = StandIn.newUser("Main Friend");
    s.follow(me, friend);
    Long[] t = new Long[4];
    // Filled from the end, so t[3] holds "tweet 1" and t[0] holds "tweet 4", the newest. This
    // matches the list's newest-first order.
    for (int i = 3; i >= 0; i--) t[i] = s.addTweet(friend, "Hello from the stand-in, tweet " + (4 - i));
    StandIn.signIn(me);

    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arg_first_launch", true)).setup().get();
    List<String> ran = runServices();
    // The list of services that ran is printed if the assert fails.
    assertTrue(ran.toString(), ran.contains("SyncService null") && ran.contains("UserDataSyncService null"));
    assertEquals(Arrays.asList(t), ids(list(main)));
    assertEquals("Timeline (4)", main.getSupportActionBar().getTitle().toString());
    assertTrue(screen(main).contains("Hello from the stand-in, tweet 4"));

    Screen.png(main, "target/main-screen.png");
  }

  /**
   * A later launch shows the stored tweets at the last-read one with the unread count, refreshes
   * on start (when set) and on a pull, loads the older tweets at the end, and keeps a new
   * last-read position when the person scrolls up.
   */
  @Test public void laterLaunch() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Later Me"), friend = StandIn.newUser("Later Friend");
    s.follow(me, friend);
    List<Long> all = new ArrayList<>();
    // Insertion at 0 keeps the newest at index 0. After the loop, all.get(0) is tweet number 23.
    for (int i = 0; i < 24; i++) all.add(0, s.addTweet(friend, "tweet number " + i));
    StandIn.signIn(me);
    // What an earlier session left: the newest twenty tweets, read up to the seventh newest
    DataStore.get().addToHomeTimeline(me, TwitterClient.get().getTwitterInstance().getHomeTimeline(new Paging(1, 20)));
    // Index 6 has six newer tweets above it, hence "Timeline (6)" below.
    Long lastRead = all.get(6);
    DataStore.get().setTimelineLastRead(me, lastRead);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("refresh_on_startup", true).commit();
    // Added after the store was filled, so it is not stored. The stored tweets are all.subList(1,
    // 21).
    all.add(0, s.addTweet(friend, "new since last time"));

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    StandIn.settle();
    idle();
    ListView list = list(main);
    // Before the services run, only the twenty stored tweets show, at indexes 1 to 20 of all.
    assertEquals(all.subList(1, 21), ids(list));
    assertEquals("Timeline (6)", main.getSupportActionBar().getTitle().toString());
    assertEquals(lastRead, top(list));

    List<String> ran = runServices();
    assertTrue(ran.toString(), ran.contains("SyncService null"));
    assertEquals(all.subList(0, 21), ids(list));
    // The sync adds the one new tweet on top, so 21 show and 7 are unread.
    assertEquals("Timeline (7)", main.getSupportActionBar().getTitle().toString());
    for (int i = 0; i < 2; i++) { // to the end: the older ones follow, then no more
      list.setSelection(list.getCount());
      runServices();
    }
    // All 25 tweets: the 21 shown plus the 4 older ones loaded at the end.
    assertEquals(all, ids(list));
    // The log is cleared so that only the extra scroll's requests are counted.
    s.clearRequests();
    list.setSelection(list.getCount());
    runServices();
    assertEquals("older pages stop at the end", 0, s.requests("home_timeline").size());

    Prefs.get(main).setLastTimelineSync(me, new Date(0)); // the refresh limit has passed
    all.add(0, s.addTweet(friend, "pulled down"));
    list.setSelection(0);
    idle();
    // A 900 px pull from the top starts the refresh.
    drag(list, 900);
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
    assertTrue(swipe.isRefreshing());
    refreshed(list);
    assertEquals(all, ids(list));
    assertTrue(!swipe.isRefreshing());

    list.setSelection(5);
    idle();
    // Dragging the finger down by two rows from position 5 brings earlier rows up. The top row
    // becomes index 3 or 4, strictly between all.get(2) and all.get(5) in id.
    drag(list, list.getChildAt(0).getHeight() * 2);
    Long read = top(list);
    assertTrue(read < all.get(2) && read > all.get(5));
    assertEquals(read, (Long) DataStore.get().getTimelineLastRead(me));
    // Every tweet above the last-read one is newer, so the unread count equals its index in all.
    assertEquals("Timeline (" + all.indexOf(read) + ")", main.getSupportActionBar().getTitle().toString());
  }

  /** A failed load of older tweets is asked for again at the next scroll to the end. */
  @Test public void olderTweetsAfterAFailedLoad() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Retry Me"), friend = StandIn.newUser("Retry Friend");
    s.follow(me, friend);
    List<Long> all = new ArrayList<>();
    for (int i = 0; i < 24; i++) all.add(0, s.addTweet(friend, "tweet number " + i));
    StandIn.signIn(me);
    DataStore.get().addToHomeTimeline(me, TwitterClient.get().getTwitterInstance().getHomeTimeline(new Paging(1, 20)));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    StandIn.settle();
    ListView list = list(main);
    // Older tweets are loaded through this base URL while it is set, so this load fails.
    System.setProperty("twitter4j.restBaseURL", StandIn.server().baseUrl() + "down/"); // the service answers 404
    list.setSelection(list.getCount());
    runServices();
    // The working base URL is restored before the retry.
    StandIn.server().applySystemProperties();
    // Scrolling away and back reaches the end again, which asks once more.
    list.setSelection(0);
    idle();
    list.setSelection(list.getCount());
    runServices();
    assertEquals(all, ids(list));
  }

  /** The drawer's sections open their page; Discover, a list, a saved search, the profile and settings their screens. */
  @Test public void drawerEntries() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Drawer Me");
    s.addList(me, "Drawn list", "", true);
    s.addSavedSearch(me, "drawn query");
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arg_first_launch", true)).setup().get();
    runServices();
    ListView drawer = drawer(main);
    tapRow(drawer, "Mentions");
    assertEquals("Mentions", main.getSupportActionBar().getTitle().toString());
    String[][] entries = {{"Discover", null, "DiscoverActivity"}, {"Lists", "Drawn list", "UserListActivity"},
        {"Saved searches", "drawn query", "SearchActivity"}};
    for (String[] e : entries) {
      tapRow(drawer, e[0]);
      if (e[1] != null) tapRow(drawer, e[1]);
      // substring(13) strips ".ui.activity.", for example ".ui.activity.DiscoverActivity" becomes
      // "DiscoverActivity".
      assertEquals(e[2], shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().substring(13));
    }
    main.findViewById(R.id.drawer_account).performClick();
    assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.drawer_settings).performClick();
    assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    menu(main, Menu.FIRST); // the toolbar's Search: a search of one's own
    assertEquals(null, started(main, SearchActivity.class).getStringExtra("arg_query"));
  }

  /** The end of a pull's animation: the page refreshes, the services run. */
  public static void refreshed(ListView list) throws Exception {
    // The listener is read from the private field "mListener" by reflection. This stops working if
    // the support library renames that field.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    runServices();
  }

  /** Starts the activity that a started, waits for its content. */
  public static Activity follow(Activity a) throws Exception {
    Intent i = shadowOf(a).getNextStartedActivity();
    // The cast is unchecked. A started component that is not an Activity fails only when it is
    // built.
    @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    Activity next = Robolectric.buildActivity(c, i).setup().get();
    runServices();
    idle();
    return next;
  }

  /** A slow finger drag down the view by dy pixels (no fling). */
  public static void drag(View v, int dy) {
    long t = SystemClock.uptimeMillis();
    int[] at = new int[2];
    v.getLocationInWindow(at);
    View root = v.getRootView();
    // The touch lands 20 px below the view's top, so it starts inside the view.
    float x = at[0] + v.getWidth() / 2f, y = at[1] + 20;
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Twenty moves 100 ms apart, each adding dy/20, with the release at 3000 ms. The motion is too
    // slow to fling.
    for (int i = 1; i <= 20; i++) {
      root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    idle();
  }

  public static Long top(ListView l) {
    // The tweet at the first visible position, not necessarily one fully on screen.
    return ((Tweet) l.getAdapter().getItem(l.getFirstVisiblePosition())).getId();
  }

  public static List<Long> ids(ListView l) {
    List<Long> r = new ArrayList<>();
    for (int i = 0; i < l.getAdapter().getCount(); i++) {
      Object o = l.getAdapter().getItem(i);
      // Rows that are not tweets are skipped, so only tweet ids are compared.
      if (o instanceof Tweet) r.add(((Tweet) o).getId());
    }
    return r;
  }

  /** The list of the page on screen. */
  public static ListView list(MainActivity a) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      // Only the visible page counts, and only once its view exists. Returns null if no page
      // qualifies.
      if (f instanceof ListFragment && f.getUserVisibleHint() && f.getView() != null) return ((ListFragment) f).getListView();
    }
    return null;
  }

  /** The texts on screen. */
  public static String screen(Activity a) {
    return text(a.getWindow().getDecorView());
  }

  /** The texts shown in v. */
  public static String text(View v) {
    StringBuilder b = new StringBuilder();
    // A view that is not VISIBLE adds nothing, and neither do its children.
    if (v.getVisibility() != View.VISIBLE) return "";
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
    }
    return b.toString();
  }

  /** Lets the screen draw frames for a second, so scrolls and animations run to their end. */
  public static void frames(View root) {
    // One bitmap of the root's size is redrawn 20 times, 50 ms apart, for one second in all.
    Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      root.draw(new Canvas(bm));
    }
  }
}
