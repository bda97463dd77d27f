/*
 * Checks that DataStore keeps saved-search ids as full longs, by storing two searches for account
 * 42, reading them back and deleting one by id.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Search;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchFactoryTest {

  private static Search search(long id, String query) {
    Search s = new Search();
    s.setId(id);
    s.setQuery(query);
    return s;
  }

  /** A saved search with an id past the int range is read back, and deleted, by its own id. */
  @Test public void largeSavedSearchIdSurvives() {
    // big is 4294967303; cast to int it becomes 7, the other search's id, so any narrowing would
    // mix the two up.
    long big = (1L << 32) + 7;
    DataStore.get().setSavedSearches(42L, Arrays.asList(search(big, "cats"), search(7, "dogs")));
    Search cats = DataStore.get().getSavedSearches(42L).get(0);
    assertEquals(big, cats.getId());

    // Deleting by the id read back must remove only cats, leaving dogs as the one search.
    DataStore.get().deleteSavedSearch(cats.getId());
    List<Search> left = DataStore.get().getSavedSearches(42L);
    assertEquals(1, left.size());
    assertEquals("dogs", left.get(0).getQuery());
  }
}
