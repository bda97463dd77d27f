/*
 * Drives the search screen end to end under Robolectric. Each test seeds users, tweets and saved
 * searches in the StandIn state, signs in, opens SearchActivity and acts through its views. It
 * then checks what the screen shows, which requests reached the state, and what DataStore and
 * Prefs hold. Helpers such as open, find, text, toast, hit, menu and item come from the statically
 * imported Screen class. Because lists and results load asynchronously, every check that depends
 * on a load is wrapped in until.
 */
package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.fragment.SearchFragment;
import it.tallarel.android.fenix.ui.widget.SuggestionTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

  /** Saved searches listed, one deleted, one run: tweets and users; then saved, deleted, pinned. */
  @Test public void savedSearchesResultsAndPin() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Searcher"), expert = StandIn.newUser("Ornithologist Ann");
    s.addTweet(expert, "ornithology is fun");
    // The id returned here is kept so that the destroy request can later be matched by its path.
    long cats = s.addSavedSearch(me, "cats");
    s.addSavedSearch(me, "ornitho");
    StandIn.signIn(me);
    // This runs after signIn, and the copy is stored under me, so the screen finds the saved
    // searches without a sync.
    DataStore.get().setSavedSearches(me, TwitterClient.get().getSavedSearches()); // as the sync leaves it

    SearchActivity a = open(SearchActivity.class, new Intent()); // the drawer's Search
    View saved = a.findViewById(R.id.saved_searches_container);
    assertTrue(text(saved).contains("cats\n") && text(saved).contains("ornitho\n"));
    ((View) find(saved, "cats").getParent()).findViewById(R.id.search_suggestion_remove_button).performClick();
    toast("Search deleted");
    // The row only disappears once the delete has gone through, so its absence is awaited before
    // hit checks that the destroy request named the id of cats and came from me.
    until(() -> !text(a.findViewById(R.id.saved_searches_container)).contains("cats"));
    assertTrue(hit("saved_searches/destroy/" + cats, me, null, null));

    ((View) find(a.findViewById(R.id.saved_searches_container), "ornitho").getParent()).performClick();
    // Clicking the remaining saved search runs it, and tweet results land on page 0 of the results
    // pager.
    until(() -> results(a, 0).contains("ornithology is fun"));
    ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
    // Moving the pager to page 1 makes that page's fragment and view exist, so results can read
    // the user rows.
    until(() -> results(a, 1).contains("Ornithologist Ann"));

    // The query now shown is saved, so menu item 1 offers Delete; pressing it twice deletes the
    // query and then saves it again.
    assertTrue(item(a, 1).getTitle().toString(), item(a, 1).getTitle().toString().contains("Delete"));
    menu(a, 1);
    toast("Search deleted");
    menu(a, 1);
    toast("Search saved");
    // Both sides must agree: the state holds exactly one saved search for me, and DataStore maps
    // the query to an id other than -1.
    until(() -> s.savedSearches(me).size() == 1 && DataStore.get().getSavedSearche("ornitho") != -1);
    // Menu item 2 pins the current query.
    menu(a, 2);
    toast("Added as a column");
    boolean pinned = false;
    // Only an item that is a pinned search with this exact query counts, and once one matches, |=
    // keeps pinned true.
    for (NavigationItem n : Prefs.get(a).getNavigation(me)) {
      pinned |= n instanceof PinnedSearchNavigationItem && "ornitho".equals(((PinnedSearchNavigationItem) n).getQuery());
    }
    assertTrue(pinned);
  }

  /** Typing a name offers matching users; a pick opens the profile; Done doesn't search. Offline, a search only says so. */
  @Test public void userAutocompleteAndOffline() throws Exception {
    long me = StandIn.newUser("Typist");
    StandIn.newUser("Quokka Fan");
    StandIn.signIn(me);
    SearchActivity a = open(SearchActivity.class, new Intent());
    SuggestionTextView box = (SuggestionTextView) a.findViewById(R.id.search_text_view);
    box.setText("quokka");
    // Suggestions load asynchronously, so the adapter is polled until it has at least one row.
    until(() -> box.getAdapter().getCount() > 0);
    // Row 0 is picked through the listener itself, with null views and ids; the intent that
    // started the user profile must carry the matched user's name.
    box.getOnItemClickListener().onItemClick(null, null, 0, 0);
    assertTrue(started(a, UserActivity.class).getStringExtra("arg_user_name").equals("Quokka Fan"));

    box.onEditorAction(EditorInfo.IME_ACTION_DONE); // an action other than search, with no key event
    // The absence of a SearchFragment in the main container means that no search was started.
    assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment);

    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // With no active network info, the app sees itself as offline, so the search action only shows
    // the toast.
    shadowOf(cm).setActiveNetworkInfo(null);
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    toast("You are offline");
    assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment);
  }

  /** The rows of results page i (0 tweets, 1 users), once the results screen shows it. */
  private static String results(SearchActivity a, int i) {
    Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.main_container);
    // The tag follows FragmentPagerAdapter's page tag format, built from the pager id and the
    // position. If the search fragment, the page or its view is missing, the result is "", so
    // until simply keeps waiting.
    Fragment p = f instanceof SearchFragment
        ? f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i) : null;
    return p == null || p.getView() == null ? "" : rows((ListView) p.getView().findViewById(android.R.id.list));
  }
}
