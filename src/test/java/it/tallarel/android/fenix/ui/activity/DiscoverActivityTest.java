package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.fragment.discover.LocalTrendsFragment;
import it.tallarel.android.fenix.ui.fragment.discover.UserCategoriesFragment;
import it.tallarel.android.fenix.ui.fragment.discover.WorldTrendsFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.dialog;
import static it.tallarel.android.fenix.ui.activity.Screen.drawer;
import static it.tallarel.android.fenix.ui.activity.Screen.hasRow;
import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.Screen.menu;
import static it.tallarel.android.fenix.ui.activity.Screen.startNext;
import static it.tallarel.android.fenix.ui.activity.Screen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

  /**
   * Returns the list of the first fragment that is a page of the given class; if none is attached,
   * the AssertionError names the missing page.
   */
  private static ListView list(DiscoverActivity d, Class<? extends Fragment> page) {
    for (Fragment f : d.getSupportFragmentManager().getFragments()) {
      if (page.isInstance(f)) return ((ListFragment) f).getListView();
    }
    throw new AssertionError("no page " + page.getSimpleName());
  }

  /** The place asked for by the last trends request. */
  private static String lastPlace() {
    // Reads the id parameter of the newest trends/place request; with no such request, get(-1)
    // throws.
    List<State.Hit> hits = StandIn.state().requests("trends/place");
    return hits.get(hits.size() - 1).params.get("id");
  }

  /** Local trends (then of another place), world trends, categories and their users; a trend searches. */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void trendsAndCategoriesFromTheDrawer() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Explorer"), poet = StandIn.newUser("Poet Laureate");
    // The third argument links each place to another's id: London to United Kingdom, United
    // Kingdom to Worldwide.
    s.addPlace(1, "Worldwide", 0, 0, 0);
    s.addPlace(23424975, "United Kingdom", 1, 54.0, -2.0);
    s.addPlace(44418, "London", 23424975, 51.51, -0.13);
    // Appending the user id makes both tags unique to this run, so trends left by other tests
    // can't satisfy the waits.
    String tag = "#Lumen" + me, londonTag = "#Fog" + me;
    // Twelve tweets carry tag; the test expects it in both local and world trends.
    for (int i = 0; i < 12; i++) s.addTweet(poet, "light " + tag);
    // A single tweet placed in London, so the London trends later show londonTag and not tag.
    s.tweet(s.addTweet(poet, "thick " + londonTag)).place = "London, United Kingdom";
    StandIn.state().addCategory("Poetry " + me, "poetry-" + me, poet);
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    tapRow(drawer(main), main.getString(R.string.discover));
    DiscoverActivity discover = startNext(DiscoverActivity.class);
    ListView local = list(discover, LocalTrendsFragment.class);
    StandIn.until(() -> hasRow(local, tag), 10000);
    // Saving a screenshot needs the native graphics mode set on this test.
    Screen.png(discover, "target/discover-screen.png");

    // The menu item with id Menu.FIRST opens the trend location dialog.
    menu(discover, Menu.FIRST); // the trend location
    StandIn.until(() -> ShadowDialog.getLatestDialog() != null, 10000);
    tapRow(dialog().getListView(), "London");
    // Waits until the newest trends request names London and the list has dropped tag.
    StandIn.until(() -> "44418".equals(lastPlace()) && !hasRow(local, tag), 10000);
    assertTrue(hasRow(local, londonTag)); // London's trends come from its tweets alone

    ListView world = list(discover, WorldTrendsFragment.class);
    StandIn.until(() -> hasRow(world, tag), 10000);
    tapRow(world, tag);
    // Tapping a trend starts SearchActivity with the tag as its arg_query extra.
    Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    assertEquals(tag, search.getStringExtra("arg_query"));

    ((ViewPager) discover.findViewById(R.id.view_pager)).setCurrentItem(2);
    // Idling lets the third page's fragment be created before list() looks for it.
    idle();
    ListView categories = list(discover, UserCategoriesFragment.class);
    StandIn.until(() -> hasRow(categories, "Poetry " + me), 10000);
    tapRow(categories, "Poetry " + me);
    CategoryActivity category = startNext(CategoryActivity.class);
    assertEquals("Poetry " + me, category.getTitle().toString());
    ListView users = ((ListFragment) category.getSupportFragmentManager().findFragmentById(R.id.main_container)).getListView();
    StandIn.until(() -> hasRow(users, "Poet Laureate"), 10000);
  }

  /** After a rotation each page makes its rows with the new screen. */
  @Test public void rowsAfterRotation() throws Exception {
    StandIn.state().addPlace(1, "Worldwide", 0, 0, 0);
    StandIn.state().addCategory("Turning", "turning", StandIn.newUser("Turner"));
    StandIn.signIn(StandIn.newUser("Rotator"));
    ActivityController<DiscoverActivity> c = Robolectric.buildActivity(DiscoverActivity.class).setup();
    ((ViewPager) c.get().findViewById(R.id.view_pager)).setCurrentItem(2);
    idle();
    // Settling first lets the pages' pending requests finish before the activity is recreated.
    StandIn.settle();
    c.recreate();
    idle();
    for (Class<? extends Fragment> page : Arrays.asList(LocalTrendsFragment.class, WorldTrendsFragment.class, UserCategoriesFragment.class)) {
      ListView l = list(c.get(), page);
      // Each list's adapter is wrapped in a HeaderViewListAdapter; the ArrayAdapter inside must
      // have the recreated activity, not the old one, as its context.
      assertSame(c.get(), ((ArrayAdapter<?>) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).getContext());
    }
  }
}
