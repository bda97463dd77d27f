/*
 * Runs SyncService over two signed-in accounts and reads the posted notifications back through
 * Robolectric's notification manager. The tests seed mentions, direct messages, likes and followed
 * tweets, and set per-account notification switches in the default shared preferences. They then
 * start a sync and wait until the expected notifications appear. Finally they check which slots
 * each account shows and that the action buttons still hold live intents. Notification ids are the
 * account id plus a fixed slot number, which is how the two accounts' notifications are told
 * apart.
 */
package it.tallarel.android.fenix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.testing.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.State;

import static it.tallarel.android.fenix.service.SyncServiceTest.app;
import static it.tallarel.android.fenix.service.SyncServiceTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

  /** A sandbox of another mode may have pointed the app at its own stand-in. */
  @Before public void pointAtStandIn() {
    StandIn.server().applySystemProperties();
  }

  /** The notification slots (id minus account id) showing for the account. */
  private static List<Integer> shown(ShadowNotificationManager nm, long accountId) {
    List<Integer> r = new ArrayList<>();
    for (int kind : new int[] {100, 1000, 2000, 3000, 3001, 3002, 3003, 5000}) {
      if (nm.getNotification((int) accountId + kind) != null) r.add(kind);
    }
    return r;
  }

  /** A sync of two accounts: each kind of news notifies only where that account's switch is on. */
  @Test public void newsNotifiesAsEachAccountsSwitchesSay() {
    State s = StandIn.state();
    long a = StandIn.newUser("Alerted"), b = StandIn.newUser("Quiet"), vip = StandIn.newUser("Vip"), fan = StandIn.newUser("Admirer");
    // Both accounts get the same news: a followed user, a mention, a direct message and a like
    // from fan.
    for (long u : new long[] {a, b}) {
      s.follow(u, vip);
      s.addTweet(fan, "hello @" + s.user(u).screenName);
      s.addDirectMessage(fan, u, "psst");
      s.favorite(fan, s.addTweet(u, "like me"));
    }
    s.addTweet(vip, "big news");
    StandIn.signIn(b);
    StandIn.signIn(a);
    // vip becomes a favorite user of both accounts, so its tweet can trigger the favorite-users
    // notification.
    for (long u : new long[] {a, b}) DataStore.get().favoriteUsers().add(u, new SimpleUser(vip, "Vip", s.user(vip).screenName));
    // Each key is the resource string formatted with the account id. Account a gets every switch
    // on, while b gets only the message switch, since the comparison with the DM key is true for
    // that key alone.
    for (int key : new int[] {R.string.pref_key_notifications_timeline, R.string.pref_key_notifications_mentions,
        R.string.pref_key_notifications_dm, R.string.pref_key_notifications_activity, R.string.pref_key_notifications_fav_users}) {
      android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
          .putBoolean(app().getString(key, a), true).putBoolean(app().getString(key, b), key == R.string.pref_key_notifications_dm).commit();
    }

    // One sync covers both accounts; runStartedServices runs the queued service start.
    app().startService(new Intent(app(), SyncService.class).setAction(SyncService.ACTION_SYNC_ALL_ACCOUNTS));
    runStartedServices();
    ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class));
    // Polls until both accounts show their full sets or 10000 ms pass, and only then asserts the
    // exact lists.
    StandIn.until(() -> shown(nm, a).size() == 5 && shown(nm, b).size() == 1, 10000);
    assertEquals("[100, 1000, 2000, 3000, 5000]", shown(nm, a).toString());
    // b has only the message switch on, so its single slot 2000 is the direct-message
    // notification. Slots 3001 to 3003 stay empty for both accounts.
    assertEquals("[2000]", shown(nm, b).toString());
  }

  /** Two accounts with one mention, message and like each: the buttons of both still work. */
  @Test public void eachAccountKeepsItsActions() {
    State s = StandIn.state();
    long a = StandIn.newUser("First Inbox"), b = StandIn.newUser("Second Inbox"), fan = StandIn.newUser("Writer");
    for (long u : new long[] {a, b}) {
      s.addTweet(fan, "hello @" + s.user(u).screenName);
      s.addDirectMessage(fan, u, "psst");
      s.favorite(fan, s.addTweet(u, "like me"));
    }
    StandIn.signIn(b);
    StandIn.signIn(a);
    // Only the mention, message and activity switches are turned on, for both accounts, so each
    // should show slots 1000, 2000 and 3000.
    for (int key : new int[] {R.string.pref_key_notifications_mentions, R.string.pref_key_notifications_dm, R.string.pref_key_notifications_activity}) {
      android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
          .putBoolean(app().getString(key, a), true).putBoolean(app().getString(key, b), true).commit();
    }

    app().startService(new Intent(app(), SyncService.class).setAction(SyncService.ACTION_SYNC_ALL_ACCOUNTS));
    runStartedServices();
    ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class));
    List<Integer> kinds = java.util.Arrays.asList(1000, 2000, 3000);
    StandIn.until(() -> shown(nm, a).containsAll(kinds) && shown(nm, b).containsAll(kinds), 10000);
    for (long u : new long[] {a, b}) {
      for (int kind : kinds) {
        for (Notification.Action action : nm.getNotification((int) u + kind).actions) {
          // A canceled intent would leave the button doing nothing; the failure message names the
          // account, the slot and the button title.
          assertFalse(u + "+" + kind + " " + action.title, shadowOf(action.actionIntent).isCanceled());
        }
      }
    }
  }
}
