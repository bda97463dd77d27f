/*
 * Tests DataStore against timelines fetched through TwitterClient from a State that StandIn seeds
 * with users, follows and tweets. The tests cover mute filters of each type removing stored tweets
 * and feeding SyncFilter, mutes kept to one account, drafts with attachment files, and the
 * last-read marker across trims. Each test seeds its data, signs in, copies the fetched timelines
 * into DataStore, changes the store, then compares tweet ids. The class subscribes itself to the
 * EventBus so it can count the filtered events that mutes post.
 */
package it.tallarel.android.fenix.app;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.data.DraftStore;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.data.twitter.Draft;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.events.EventHomeTimelineFiltered;
import it.tallarel.android.fenix.events.EventMentionsFiltered;
import it.tallarel.android.fenix.service.SyncFilter;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
  /**
   * Counts of filtered events received while this instance is registered on the EventBus; the mute
   * test checks both at its end.
   */
  private int timelineFiltered, mentionsFiltered;

  /**
   * EventBus delivers to public methods named onEvent by parameter type, so this runs once for
   * each EventHomeTimelineFiltered posted while registered.
   */
  public void onEvent(EventHomeTimelineFiltered e) {
    timelineFiltered++;
  }

  public void onEvent(EventMentionsFiltered e) {
    mentionsFiltered++;
  }

  /** Mutes of each type, as the dialogs add them, remove stored tweets and drive the sync filter. */
  @Test public void muteFiltersOfEachTypeRemoveStoredTweets() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Muter"), alice = StandIn.newUser("Alice"), bob = StandIn.newUser("Bob");
    String aliceName = s.user(alice).screenName, myName = s.user(me).screenName;
    s.follow(me, alice);
    s.follow(me, bob);
    // Expected fate of each tweet: alice's t1 and m1, and bob's t4 that names alice, go with the
    // user mute; t2 and m2 go with the hashtag mute, matched regardless of case; t3 goes with the
    // keyword mute; only t5 stays.
    long t1 = s.addTweet(alice, "hello there"), t2 = s.addTweet(bob, "about #Cats today");
    long t3 = s.addTweet(bob, "I like pizza"), t4 = s.addTweet(bob, "hi @" + aliceName);
    long t5 = s.addTweet(bob, "plain words");
    long m1 = s.addTweet(alice, "@" + myName + " hi"), m2 = s.addTweet(bob, "@" + myName + " #cats");
    StandIn.signIn(me);
    Twitter tw = TwitterClient.get().getTwitterInstance();
    DataStore ds = DataStore.get();
    // The home timeline comes back newest first, which is the order the assertions below expect.
    ds.addToHomeTimeline(me, tw.getHomeTimeline(new Paging(1, 200)));
    ds.addToMentions(me, tw.getMentionsTimeline());
    // The marker sits on t4, which the user mute removes, so the first check on it can see the
    // marker move.
    ds.setTimelineLastRead(me, t4);
    // Registered only after the timelines are stored, so the counts at the end cover just the
    // mutes.
    EventBus.getDefault().register(this);
    try {
      ds.addMuteFilter(me, MuteFilterFactory.newUserFilter(alice, aliceName));
      assertEquals(Arrays.asList(m2, t5, t3, t2), ids(ds.getHomeTimeline(me)));
      assertEquals(Arrays.asList(m2), ids(ds.getMentions(me)));
      assertEquals(t3, ds.getTimelineLastRead(me)); // its tweet was muted: moved to the one before

      String tag = null;
      // The hashtag filter takes the resource URI carried by t2's hashtag entity rather than typed
      // text.
      for (TweetEntity e : ds.getHomeTimelineTweet(me, t2).getTweetEntities()) {
        if (e.getType() == TweetEntity.Type.HASHTAG) tag = e.getResourceUri();
      }
      ds.addMuteFilter(me, MuteFilterFactory.newHashtagFilter(tag));
      assertEquals(Arrays.asList(t5, t3), ids(ds.getHomeTimeline(me)));
      assertTrue(ds.getMentions(me).isEmpty());

      // Upper case against the lower-case word in t3, so this mute only works if keyword matching
      // ignores case.
      ds.addMuteFilter(me, MuteFilterFactory.newKeywordFilter("PIZZA"));
      assertEquals(Arrays.asList(t5), ids(ds.getHomeTimeline(me)));

      // The stored filters, read back, are what the sync applies to new tweets.
      List<Long> kept = new ArrayList<>();
      // SyncFilter is built from the filters read back from storage and run over a fresh fetch of
      // every status; only t5 passes.
      for (Status st : new SyncFilter(ds.getMuteFilters(me)).filter(tw.getHomeTimeline(new Paging(1, 200)))) {
        kept.add(st.getId());
      }
      assertEquals(Arrays.asList(t5), kept);

      // Stored tweets keep no source: the tweet screen's source (fetched) mutes the sync's tweets.
      List<Status> fresh = tw.getHomeTimeline(new Paging(1, 200));
      // fresh.get(0) is the newest status; because the filter then empties the whole fetch, every
      // status here shares that source, t5 included.
      ds.addMuteFilter(me, MuteFilterFactory.newClientFilter(fresh.get(0).getSource()));
      assertTrue(new SyncFilter(ds.getMuteFilters(me)).filter(fresh).isEmpty());
      // Three mutes removed home tweets (user, hashtag, keyword) and two removed mentions (user,
      // hashtag). The client mute matched no stored tweet, so each count equals the number of
      // mutes that changed that list.
      assertEquals(3, timelineFiltered);
      assertEquals(2, mentionsFiltered);
    } finally {
      // Unregistering in finally stops this instance from receiving later events even when an
      // assertion fails.
      EventBus.getDefault().unregister(this);
    }
  }

  /** One account's mute removes the tweet from its own timeline and mentions, not another's. */
  @Test public void muteFilterKeepsOtherAccountsTweets() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Mute One"), other = StandIn.newUser("Mute Two"), bob = StandIn.newUser("Mute Bob");
    s.follow(me, bob);
    s.follow(other, bob);
    // One tweet lands in both accounts' home timelines and mentions, so only the filter's account
    // decides where it disappears.
    long t = s.addTweet(bob, "@" + s.user(me).screenName + " @" + s.user(other).screenName + " pizza time");
    DataStore ds = DataStore.get();
    // Each account signs in before fetching, so the client returns that account's timelines, which
    // are then stored under its id.
    for (long u : new long[] {other, me}) {
      StandIn.signIn(u);
      Twitter tw = TwitterClient.get().getTwitterInstance();
      ds.addToHomeTimeline(u, tw.getHomeTimeline(new Paging(1, 200)));
      ds.addToMentions(u, tw.getMentionsTimeline());
    }
    ds.addMuteFilter(me, MuteFilterFactory.newKeywordFilter("pizza"));
    assertTrue(ds.getHomeTimeline(me).isEmpty() && ds.getMentions(me).isEmpty());
    assertEquals(Arrays.asList(t), ids(ds.getHomeTimeline(other)));
    assertEquals(Arrays.asList(t), ids(ds.getMentions(other)));
  }

  /** A draft comes back with its text, reply and attachments; reopening it keeps the files. */
  @Test public void draftsKeepTheirAttachments() throws Exception {
    // Real temporary files, so the test can see whether each kind of delete removes them from
    // disk.
    File a = File.createTempFile("draft", ".jpg"), b = File.createTempFile("draft", ".png");
    Draft d = new Draft();
    d.setText("unsent");
    d.setAttachments(Arrays.asList(a.getPath(), b.getPath()));
    d.setInReplyToStatusId(42);
    d.setInReplyToStatusText("the original");
    d.setInReplyToStatusScreenName("someone");
    DraftStore drafts = DataStore.get().drafts();
    // add returns the stored id, and the draft read back is the only one stored.
    long id = drafts.add(d);
    Draft back = drafts.get().get(0);
    assertEquals(id, back.getId());
    assertEquals("unsent", back.getText());
    assertEquals(d.getAttachments(), back.getAttachments());
    assertEquals(42, back.getInReplyToStatusId());
    assertEquals("the original", back.getInReplyToStatusText());
    assertEquals("someone", back.getInReplyToStatusScreenName());

    // With false, the draft row goes but its attachment files stay, as the next two checks show.
    drafts.delete(drafts.get(id), false); // the composer reopens it
    assertNull(drafts.get(id));
    assertTrue(a.exists() && b.exists());
    // Stored again so that deleteAll has a draft whose files it must remove.
    drafts.add(d);
    drafts.deleteAll(); // the drafts dialog's "delete all"
    assertEquals(0, drafts.count());
    assertFalse(a.exists() || b.exists());
  }

  /** The last-read marker only moves forward, and trims keep it and the unread tweets above it. */
  @Test public void lastReadKeptAcrossTrims() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Reader"), author = StandIn.newUser("Author");
    s.follow(me, author);
    // ids[0] is the oldest tweet and ids[299] the newest.
    long[] ids = new long[300];
    for (int i = 0; i < ids.length; i++) ids[i] = s.addTweet(author, "tweet " + i);
    StandIn.signIn(me);
    Twitter tw = TwitterClient.get().getTwitterInstance();
    DataStore ds = DataStore.get();
    // The first page holds the newest 200, ids[100] to ids[299]. The second page, capped at max id
    // ids[99], brings ids[0] to ids[99], for 300 stored.
    ds.addToHomeTimeline(me, tw.getHomeTimeline(new Paging(1, 200)));
    ds.addToHomeTimeline(me, tw.getHomeTimeline(new Paging(1, 200, 1, ids[99])));
    assertEquals(300, ds.getHomeTimelineSize(me));

    ds.setTimelineLastRead(me, ids[100]);
    // Moving back to ids[50] is ignored, so the marker stays at ids[100].
    ds.setTimelineLastRead(me, ids[50]);
    assertEquals(ids[100], ds.getTimelineLastRead(me));
    ds.trim(me); // 199 unread + 50 read kept
    // Unread ids[101] to ids[299] make 199 tweets, and the 50 read tweets kept are ids[51] to
    // ids[100], so ids[51] becomes the oldest.
    assertEquals(249, ds.getHomeTimelineSize(me));
    assertEquals(ids[51], ds.getHomeTimelineMinId(me));
    assertEquals(ids[100], ds.getTimelineLastRead(me));
    assertEquals(199, ds.getHomeTimelineUnreadCount(me, ds.getTimelineLastRead(me)));

    // Only ids[291] to ids[299] are unread now, nine tweets, so the 200-tweet floor decides what
    // stays: the newest 200 run from ids[100].
    ds.setTimelineLastRead(me, ids[290]);
    ds.trimHomeTimeline(me); // at least 200 kept
    assertEquals(ids[100], ds.getHomeTimelineMinId(me));
    assertEquals(ids[290], ds.getTimelineLastRead(me));
  }

  /**
   * Reduces tweets to their ids in list order, so the assertions compare order as well as
   * contents.
   */
  private static List<Long> ids(List<Tweet> tweets) {
    List<Long> ids = new ArrayList<>();
    for (Tweet t : tweets) ids.add(t.getId());
    return ids;
  }
}
