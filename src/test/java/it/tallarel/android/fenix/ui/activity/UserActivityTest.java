/*
 * Drives UserActivity under Robolectric against StandIn's state. Each test seeds users, follows,
 * tweets, likes and lists, signs one account in, and opens the profile screen through
 * UserActivity.buildIntent. It then checks the screen text, list rows, menu titles and the
 * requests that each action sends. The first test runs in one fixed order because each toggle
 * starts from the state the step before it left. The second test recreates the activity. The third
 * opens a screen name that the state does not hold.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode lets the media strip decode a real bitmap, so the BitmapDrawable check and
 * the saved screenshot have pixels to work with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserActivityTest {

  /** Someone's profile: header, counts, every tab, the media strip, then each menu action. */
  @Test public void profileTabsAndActions() throws Exception {
    State s = StandIn.state();
    // Three accounts: the viewer who signs in, the profile's owner, and a third account that only
    // follows and tweets.
    long me = StandIn.newUser("Viewer"), id = StandIn.newUser("Alice Doe"), fan = StandIn.newUser("Fan");
    State.User alice = s.user(id);
    alice.description = "Bird watcher";
    alice.location = "Rome";
    // follow(a, b) makes a follow b. The owner follows the viewer, which gives "follows you". The
    // viewer follows the owner, which gives "Unfollow". The third account follows the owner. That
    // makes 2 followers and 1 following.
    s.follow(id, me);
    s.follow(me, id);
    s.follow(fan, id);
    // The tweet with a photo is what fills the media strip; with the next tweet it makes the count
    // of 2 tweets.
    s.addTweet(id, "first light", s.addPhoto(400, 300));
    s.addTweet(id, "second tweet");
    // The owner likes the third account's tweet, which gives "1\nLikes" and the Likes tab's only
    // row.
    s.favorite(id, s.addTweet(fan, "a liked one"));
    s.addTweet(fan, "hello @" + alice.screenName);
    s.addList(id, "Birds", "", true);
    // The viewer's own list, which the manage-lists dialog offers at the end of the test.
    long myList = s.addList(me, "Friends", "", true);
    StandIn.signIn(me);
    DataStore.get().setUserLists(me, TwitterClient.get().getLists()); // as the account sync leaves it

    UserActivity a = open(UserActivity.class,
        UserActivity.buildIntent(RuntimeEnvironment.getApplication(), alice.screenName, alice.name, null));
    ListView list = (ListView) a.findViewById(android.R.id.list);
    // The description only appears once the user fetch has filled the header, so the header text
    // is read after this wait.
    waitFor(a, "Bird watcher");
    waitRows(list, "second tweet");
    String header = text(a);
    // Each count is printed above its label, hence the newline. Tweets 2 comes from the two
    // tweets, Followers 2 from the viewer and the third account, and Following 1 from the viewer.
    for (String t : new String[] {"Alice Doe", "Rome", "follows you", "Unfollow", "2\nTweets", "2\nFollowers",
        "1\nFollowing", "1\nLikes", "1\nLists"}) {
      assertTrue(t + " missing in\n" + header, header.contains(t));
    }
    assertTrue(rows(list).contains("first light"));
    // The relationship spinner must be gone once the "follows you" and "Unfollow" state has
    // loaded.
    assertFalse(a.findViewById(R.id.relationship_progress_bar).isShown());
    until(() -> a.findViewById(R.id.media_container).isShown() // the strip's photo, loaded
        && ((ImageView) a.findViewById(R.id.user_media_image)).getDrawable() instanceof BitmapDrawable);
    png(a, "target/user-screen.png");

    // The leading newline matches a tab label under its count, not the same word elsewhere in the
    // header.
    click(a, "\nLikes");
    waitRows(list, "a liked one");
    click(a, "\nMentions");
    waitRows(list, "hello @");
    click(a, "\nFollowers");
    waitRows(list, "Fan");
    // The viewer is a follower too, because of the follow seeded above.
    assertTrue(rows(list).contains("Viewer"));
    click(a, "\nFollowing");
    waitRows(list, "Viewer");
    click(a, "\nLists");
    waitRows(list, "Birds");

    // The viewer follows the owner, so the first click unfollows. runServices lets the queued work
    // run. "Follow\n" is matched with its newline so that "1\nFollowing" cannot satisfy the wait.
    a.findViewById(R.id.relationship_button).performClick();
    runServices();
    waitFor(a, "Follow\n");
    assertTrue(hit("friendships/destroy", me, null, null));
    // A second click follows again, and the label returns to "Unfollow".
    a.findViewById(R.id.relationship_button).performClick();
    runServices();
    waitFor(a, "Unfollow");

    // Block is a toggle: its title flips after the first use, and both the create and destroy
    // requests must have been sent.
    assertEquals("Block", item(a, R.id.action_user_block).getTitle().toString());
    menu(a, R.id.action_user_block);
    toast("User blocked");
    assertEquals("Unblock", item(a, R.id.action_user_block).getTitle().toString());
    menu(a, R.id.action_user_block);
    toast("User unblocked");
    assertTrue(hit("blocks/create", me, null, null) && hit("blocks/destroy", me, null, null));

    // The spam report must name the user by screen_name.
    menu(a, R.id.action_user_report_spam);
    toast("User reported for spam");
    assertTrue(hit("users/report_spam", me, "screen_name", alice.screenName));

    menu(a, R.id.action_user_mute);
    toast("User muted");
    menu(a, R.id.action_user_mute);
    toast("User unmuted");
    // The unmute request is polled for instead of asserted once.
    until(() -> hit("mutes/users/destroy", me, null, null));

    // Turning retweets off sends retweets=false and relabels the item; the second use sends
    // retweets=true.
    menu(a, R.id.action_user_toggle_retweets);
    toast("Retweets turned off");
    assertTrue(hit("friendships/update", me, "retweets", "false"));
    assertEquals("Turn on retweets", item(a, R.id.action_user_toggle_retweets).getTitle().toString());
    menu(a, R.id.action_user_toggle_retweets);
    toast("Retweets turned on");
    assertTrue(hit("friendships/update", me, "retweets", "true"));

    menu(a, R.id.action_user_favorite);
    toast("Added to favorite users");
    // A favourite user is kept in DataStore for the viewer, not sent as a request.
    assertTrue(DataStore.get().favoriteUsers().isFavorite(me, id));

    menu(a, R.id.action_user_tweet);
    // The compose screen's extras must carry the owner's screen name.
    assertTrue(started(a, ComposeActivity.class).getExtras().toString().contains(alice.screenName));
    menu(a, R.id.action_user_direct_message);
    started(a, DirectMessageActivity.class);

    menu(a, R.id.action_user_manage_lists);
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog is usable only after the viewer's list row has loaded and its checkbox is
    // enabled. Ticking it and confirming adds the owner to that list in the state.
    until(() -> find(d.getWindow().getDecorView(), "Friends") != null && d.findViewById(R.id.list_check).isEnabled());
    d.findViewById(R.id.list_check).performClick();
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    toast("List updated");
    assertTrue(s.list(myList).members.contains(id));
  }

  /** After a rotation the menu shows what was set, and the list's rows are made for the new screen. */
  @Test public void stateAfterRotation() throws Exception {
    State s = StandIn.state();
    long id = StandIn.newUser("Rotated User");
    s.addTweet(id, "before the turn");
    StandIn.signIn(StandIn.newUser("Turner"));
    // The controller is kept so that recreate can rebuild the activity as a rotation would.
    ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class,
        UserActivity.buildIntent(RuntimeEnvironment.getApplication(), s.user(id).screenName, "Rotated User", null)).setup();
    waitRows((ListView) c.get().findViewById(android.R.id.list), "before the turn");
    menu(c.get(), R.id.action_user_favorite);
    toast("Added to favorite users");
    c.recreate();
    UserActivity a = c.get();
    // The title reads "Remove" only if the favourite set before the rotation is still known to the
    // new activity.
    assertEquals("Remove from favorite users", item(a, R.id.action_user_favorite).getTitle().toString());
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitRows(list, "before the turn");
    // The list has header views, so its adapter is a HeaderViewListAdapter. The wrapped
    // ArrayAdapter must use the new activity as its context, not the destroyed one.
    assertSame(a, ((ArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getContext());
  }

  /** Someone who is not there: the fetches fail, and the tweets and followers tabs end their loading. */
  @Test public void missingUserEndsTheLoading() throws Exception {
    StandIn.signIn(StandIn.newUser("Seeker"));
    // No account with this screen name exists in the state, so the profile fetches fail.
    UserActivity a = open(UserActivity.class,
        UserActivity.buildIntent(RuntimeEnvironment.getApplication(), "nobody_here", "Nobody", null));
    ListView list = (ListView) a.findViewById(android.R.id.list);
    // Once pending work has settled, the tweets list must have ended its loading; the same must
    // hold after switching to the Followers tab.
    settle();
    assertFalse(loading(list));
    click(a, "\nFollowers");
    assertFalse(loading(list));
  }
}
