/*
 * Robolectric tests of StreamingService that seed the StandIn server's State, run the service, and
 * then read what lands in DataStore and what reaches an EventBus subscriber.
 * liveStreamAfterCatchUp first runs a forced launch sync. It then creates the service and waits
 * for the three SyncService starts it requests. It checks that a tweet streamed meanwhile stays
 * out of the home timeline until those queued syncs are run, and that later tweets, mentions,
 * messages, interactions and deletes are stored as they arrive. stoppedStreamEndsItsThread counts
 * threads named "SyncThread" around one create and destroy. The application, the ids helper and
 * the service runner come from SyncServiceTest.
 */
package it.tallarel.android.fenix.service;

import android.content.Intent;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.testing.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.State;

import static it.tallarel.android.fenix.service.SyncServiceTest.app;
import static it.tallarel.android.fenix.service.SyncServiceTest.ids;
import static it.tallarel.android.fenix.service.SyncServiceTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {

  /** A sandbox of another mode may have pointed the app at its own stand-in. */
  @Before public void pointAtStandIn() {
    StandIn.server().applySystemProperties();
  }

  /** Sees what a timeline screen sees (cancelled events never reach it). */
  public static class TimelineScreen {
    /**
     * A copy-on-write list lets the test thread read and iterate the events while deliveries keep
     * adding to it.
     */
    final List<EventHomeTimelineSynced> got = new CopyOnWriteArrayList<>();

    public void onEvent(EventHomeTimelineSynced e) {
      got.add(e);
    }
  }

  private static int syncRequests() {
    int n = 0;
    // Counts the intents aimed at SyncService in the shadow application's started-service list;
    // the class is matched by its full name.
    for (Intent i : shadowOf(app()).getAllStartedServices()) n += i.getComponent().getClassName().equals(SyncService.class.getName()) ? 1 : 0;
    return n;
  }

  private static List<Integer> activity(long accountId) {
    List<Integer> r = new ArrayList<>();
    // Interaction types of the account, in the order DataStore returns them.
    for (Interaction i : DataStore.get().getInteractions(accountId)) r.add(i.getType());
    return r;
  }

  /**
   * Connected, the stream holds what arrives until the forced catch-up syncs are done, then stores
   * it; after that tweets, mentions, DMs, favorites, follows, quotes and deletes go straight in.
   */
  @Test public void liveStreamAfterCatchUp() {
    State s = StandIn.state();
    long me = StandIn.newUser("Streamer"), buddy = StandIn.newUser("Buddy"), fan = StandIn.newUser("Watcher");
    s.follow(me, buddy);
    long mine = s.addTweet(me, "something quotable");
    StandIn.signIn(me);
    // Running this forced sync right away records its sync times, which is what then throttles the
    // stream's own timeline catch-up.
    SyncService.syncAll(app(), true); // the launch refresh: the stream's catch-up of the timeline is then throttled
    runStartedServices();
    TimelineScreen screen = new TimelineScreen();
    // The screen is registered only after the launch refresh, so none of that refresh's events are
    // counted below.
    EventBus.getDefault().register(screen);
    DataStore ds = DataStore.get();
    // Only create is called; no start command is sent before the test waits on the service's sync
    // requests.
    ServiceController<StreamingService> service = Robolectric.buildService(StreamingService.class).create();
    try {
      // The three SyncService intents stay queued and are not run yet, so the catch-up is still
      // pending while the next tweet is posted.
      StandIn.until(() -> syncRequests() == 3, 10000);
      // The account id in the hashtag makes it unique to this test, so the suggestion can only
      // come from this tweet.
      String tag = "early" + me;
      long early = s.addTweet(buddy, "while catching up #" + tag);
      // A stored hashtag suggestion shows that the stream has received the tweet; the next
      // assertion shows the tweet itself is still held back.
      StandIn.until(() -> !ds.getHashtagSuggestions(tag).isEmpty(), 10000);
      assertTrue(ds.getHomeTimelineTweet(me, early) == null);
      // Running the queued syncs completes the catch-up, after which the held tweet is found in
      // the home timeline.
      runStartedServices();
      assertTrue(ds.getHomeTimelineTweet(me, early) != null);
      List<EventHomeTimelineSynced> merged = screen.got;
      // Since registration exactly one timeline event has reached the screen, and it carries only
      // the held tweet.
      assertEquals(1, merged.size());
      assertEquals(Arrays.asList(early), ids(merged.get(0).newTweets));

      long live = s.addTweet(buddy, "live");
      long mention = s.addTweet(fan, "hey @" + s.user(me).screenName);
      long dm = s.addDirectMessage(fan, me, "live dm");
      s.favorite(fan, mine);
      s.follow(fan, me);
      s.addTweet(fan, "so true " + StandIn.server().baseUrl() + "web/x/status/" + mine);
      // Three interactions are expected: the favorite, the follow and the quote checked further
      // down.
      StandIn.until(() -> activity(me).size() == 3, 10000);
      s.deleteTweet(live);
      // The delete also arrives through the stream and removes the stored tweet.
      StandIn.until(() -> ds.getHomeTimelineTweet(me, live) == null, 10000);
      assertTrue(activity(me).containsAll(Arrays.asList(Interaction.TYPE_FAVORITE, Interaction.TYPE_FOLLOW, Interaction.TYPE_QUOTE)));
      assertEquals(mention, ds.getMentions(me).get(0).getId());
      assertEquals(dm, ds.getDirectMessages(me, fan).get(0).getId());
      List<Long> streamed = new ArrayList<>();
      for (EventHomeTimelineSynced e : screen.got) for (Tweet t : e.newTweets) streamed.add(t.getId());
      assertTrue(streamed.contains(live));
      // The live tweet was announced in an event but is gone from the stored timeline after its
      // delete.
      assertFalse(ids(ds.getHomeTimeline(me)).contains(live));
    } finally {
      service.destroy();
    }
    // After destroy the service's isRunning count is back to 0.
    assertEquals(0, StreamingService.isRunning);
  }

  /** Each start and stop of the service leaves no stream thread behind. */
  @Test public void stoppedStreamEndsItsThread() {
    // A signed-in account is set up before the service is created.
    StandIn.signIn(StandIn.newUser("Restarter"));
    int before = streamThreads();
    Robolectric.buildService(StreamingService.class).create().destroy();
    // The check is at most the earlier count, because threads of the same name left by other tests
    // may end at the same time.
    StandIn.until(() -> streamThreads() <= before, 10000);
  }

  private static int streamThreads() {
    int n = 0;
    // Threads are matched on the exact name "SyncThread".
    for (Thread t : Thread.getAllStackTraces().keySet()) n += t.getName().equals("SyncThread") ? 1 : 0;
    return n;
  }
}
