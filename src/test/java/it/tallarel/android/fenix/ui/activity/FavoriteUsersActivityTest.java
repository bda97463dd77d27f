/*
 * Checks FavoriteUsersActivity under Robolectric. It stores two favourite users straight into
 * DataStore, opens the list, opens one user's profile from it, and removes that user there with
 * the menu item. The list on the first screen must then lose that row while DataStore keeps the
 * other favourite.
 */
package it.tallarel.android.fenix.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteUsersActivityTest {

  /** The favourite users are listed; one taken off on their profile leaves the list. */
  @Test public void listAndRemoveOne() throws Exception {
    long me = StandIn.newUser("Collector");
    String one = StandIn.state().user(StandIn.newUser("Fav One")).screenName;
    String two = StandIn.state().user(StandIn.newUser("Fav Two")).screenName;
    StandIn.signIn(me);
    // Users are looked up through TwitterClient by screen name and stored directly, as starring
    // them on their profiles would have done.
    DataStore.get().favoriteUsers().add(me, TwitterClient.get().getUser(one)); // starred earlier on their profiles
    DataStore.get().favoriteUsers().add(me, TwitterClient.get().getUser(two));

    FavoriteUsersActivity a = open(FavoriteUsersActivity.class, new Intent()); // from the favourite users page
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitRows(list, "Fav Two");
    assertTrue(rows(list).contains("Fav One"));

    int row = -1;
    // Renders each row's view and keeps the last one whose text contains "Fav One".
    for (int i = 0; i < list.getCount(); i++) if (text(list.getAdapter().getView(i, null, list)).contains("Fav One")) row = i;
    list.performItemClick(null, row, 0);
    UserActivity user = open(UserActivity.class, started(a, UserActivity.class));
    // Waiting for the "Remove" title ensures the profile has found the user among the favourites
    // before the item is tapped.
    until(() -> "Remove from favorite users".equals(item(user, R.id.action_user_favorite).getTitle().toString()));
    menu(user, R.id.action_user_favorite);
    toast("Removed from favorite users");
    // The list on the first screen updates without being reopened.
    until(() -> !rows(list).contains("Fav One"));
    assertEquals(1, DataStore.get().favoriteUsers().get(me).size());
  }
}
