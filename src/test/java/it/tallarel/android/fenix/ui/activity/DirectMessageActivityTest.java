package it.tallarel.android.fenix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectMessageActivityTest {

  /** A conversation: read (and marked read), a message sent, one deleted, then all of it deleted. */
  @Test public void conversationReadSendDelete() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Messenger"), friend = StandIn.newUser("Pen Pal");
    s.follow(friend, me);
    s.addDirectMessage(friend, me, "hi there");
    // The id of my own message is kept: it picks the row to long-press later and is the id the
    // destroy request must carry.
    long mine = s.addDirectMessage(me, friend, "hello back");
    s.addDirectMessage(friend, me, "are you there?");
    StandIn.signIn(me);
    // Syncing before the screen opens stores the messages as unread, so the check that opening
    // clears the count starts from a count above zero.
    SyncService.syncDirectMessages(RuntimeEnvironment.getApplication()); // as the background sync does
    runServices();
    assertTrue(DataStore.get().getDirectMessagesUnreadCount(me) > 0);

    DirectMessageActivity a = open(DirectMessageActivity.class, intent(friend));
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitRows(list, "are you there?");
    assertTrue(rows(list).contains("hi there") && rows(list).contains("hello back"));
    // Showing the conversation marks it read, so the unread count drops to zero.
    assertEquals(0, DataStore.get().getDirectMessagesUnreadCount(me));

    ((EditText) a.findViewById(R.id.dm_message_text)).setText("yes, here");
    a.findViewById(R.id.dm_send_button).performClick();
    waitRows(list, "yes, here");
    assertEquals("", ((EditText) a.findViewById(R.id.dm_message_text)).getText().toString());
    assertEquals("yes, here", s.directMessages().get(s.directMessages().size() - 1).text);

    int row = -1;
    // Scans every row for the item id of my message; the last match wins, and row stays -1 if
    // there is none.
    for (int i = 0; i < list.getCount(); i++) if (list.getItemIdAtPosition(i) == mine) row = i;
    // Calls the list's long-click listener directly, with no row view, as a long press on that row
    // would.
    list.getOnItemLongClickListener().onItemLongClick(list, null, row, mine);
    confirm();
    until(() -> !rows(list).contains("hello back"));
    assertTrue(hit("direct_messages/destroy", me, "id", "" + mine));

    menu(a, 1); // Delete conversation
    confirm();
    waitFor(a, "No direct messages");
    assertTrue(rows(list).isEmpty());
  }

  /** To someone who doesn't follow you the message is refused, and the screen says why. */
  @Test public void notFollowedSendShowsWhy() throws Exception {
    long me = StandIn.newUser("Sender"), stranger = StandIn.newUser("Stranger");
    StandIn.signIn(me);
    DirectMessageActivity a = open(DirectMessageActivity.class, intent(stranger));
    ((EditText) a.findViewById(R.id.dm_message_text)).setText("hello?");
    a.findViewById(R.id.dm_send_button).performClick();
    toast("Cannot send the message: this user does not follow you");
    settle(); // refused (403): tried once, not again
    assertEquals(1, StandIn.state().requests("direct_messages/new").stream().filter(h -> h.callerId == me).count());
  }

  /** On the main screen's Messages page the button finds a user and opens a new conversation. */
  @Test public void newConversationFromUserSearch() throws Exception {
    long me = StandIn.newUser("Starter"), other = StandIn.newUser("Zed Zebra");
    StandIn.state().follow(other, me);
    StandIn.signIn(me);
    MainActivity main = open(MainActivity.class, new Intent());
    ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
    View fab = main.findViewById(R.id.floating_button);
    // The floating button's tag follows the page shown; the pager is stepped from page 0 until the
    // tag reads "dm".
    for (int i = 0; !"dm".equals(fab.getTag()); i++) { // swipes on to the Messages page
      pager.setCurrentItem(i);
      settle();
    }
    fab.performClick();
    settle();
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) d.findViewById(R.id.search_user_text)).setText("zed zeb");
    ListView users = (ListView) d.findViewById(R.id.search_user_list);
    waitRows(users, "Zed Zebra");
    users.performItemClick(null, 0, 0);
    // started gives the intent the main screen sent for DirectMessageActivity, and open starts
    // that screen from it.
    Intent dm = started(main, DirectMessageActivity.class);
    DirectMessageActivity a = open(DirectMessageActivity.class, dm);
    waitFor(a, "No direct messages");
    assertFalse(d.isShowing());
  }

  private static Intent intent(long userId) {
    State.User u = StandIn.state().user(userId);
    return DirectMessageActivity.buildIntent(RuntimeEnvironment.getApplication(), new SimpleUser(u.id, u.name, u.screenName));
  }

  /**
   * Settling first lets the dialog appear before its positive button is clicked; settling after
   * lets the confirmed action finish.
   */
  private static void confirm() {
    settle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
  }
}
