/*
 * Checks how boot and connectivity broadcasts set up syncing. With streaming off, a repeating
 * SyncService alarm polls all accounts; with streaming on, StreamingService starts and alarms
 * refresh pinned lists and searches instead. The helpers read Robolectric's shadows: the scheduled
 * alarms, plus queues of started and stopped services. Each read takes one entry off its queue, so
 * the order of the test's reads must follow the order of the app's calls.
 */
package it.tallarel.android.fenix.service;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.testing.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import static it.tallarel.android.fenix.service.SyncServiceTest.app;
import static it.tallarel.android.fenix.service.SyncServiceTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

  /** What each armed alarm starts: "Service action interval". */
  private static List<String> alarms() {
    List<String> r = new ArrayList<>();
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      Intent i = shadowOf(a.operation).getSavedIntent();
      r.add(i.getComponent().getShortClassName().replace(".service.", "") + " " + i.getAction() + " " + a.interval);
    }
    java.util.Collections.sort(r);
    return r;
  }

  private static String started() {
    // Takes the next entry off the started-service queue, or returns null when it is empty.
    Intent i = shadowOf(app()).getNextStartedService();
    return i == null ? null : i.getComponent().getShortClassName();
  }

  private static void broadcast(Intent i) {
    app().sendBroadcast(i);
    // Idling the main looper runs the receivers before the test checks their effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A connectivity-change broadcast carrying Wi-Fi network info in the given state.
   */
  private static Intent network(NetworkInfo.State state) {
    return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
        ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
  }

  /** Boot and network changes rebuild the schedule: polling alarm, or the stream plus pinned-column alarms. */
  @Test public void bootAndConnectivityScheduleStreamingOrPolling() {
    StandIn.signIn(StandIn.newUser("Scheduled"));
    ShadowApplication shadowApp = shadowOf(app());
    // The interval in milliseconds, stored as a string, shows up as the alarms' repeat interval.
    pref(R.string.pref_key_autorefresh_interval, "60000");

    broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals("[SyncService action_sync_all_accounts 60000]", alarms().toString());
    // With streaming off, the rebuild also stops StreamingService.
    assertEquals(".service.StreamingService", shadowApp.getNextStoppedService().getComponent().getShortClassName());
    // Firing the polling alarm delivers its intent, which starts SyncService.
    shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(
        shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().get(0));
    assertEquals(".service.SyncService", started());

    pref(R.string.pref_key_streaming, true);
    broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // With streaming on, the same boot starts StreamingService and replaces the sync-all alarm
    // with the two pinned-column alarms at the same interval.
    assertEquals(".service.StreamingService", started());
    assertEquals("[PinnedListService action_sync_current_account 60000, "
        + "PinnedSearchService action_sync_current_account 60000]", alarms().toString());

    // Streaming only on Wi-Fi: the network coming and going switches between the two modes.
    pref(R.string.pref_key_streaming_only_wifi, true);
    broadcast(network(NetworkInfo.State.DISCONNECTED));
    // Losing Wi-Fi under the Wi-Fi-only switch starts nothing, stops the stream and brings back
    // the polling alarm.
    assertNull(started());
    assertEquals(".service.StreamingService", shadowApp.getNextStoppedService().getComponent().getShortClassName());
    assertEquals("[SyncService action_sync_all_accounts 60000]", alarms().toString());
    broadcast(network(NetworkInfo.State.CONNECTED));
    assertEquals(".service.StreamingService", started());
    // The two alarms are the pinned-list and pinned-search ones again.
    assertEquals(2, alarms().size());
  }
}
