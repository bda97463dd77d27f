/*
 * Robolectric tests of SyncService, UserDataSyncService, the pinned list and search services and
 * the last-read marker jobs, all run against the StandIn server. The tests seed State, start
 * services by intent or through the services' static helpers, and then call runStartedServices,
 * which runs each queued IntentService on the test thread until the queue is empty. Results are
 * read from DataStore and Prefs, from the server's request log through hits, and from a Recorder
 * registered on the default EventBus. app, ids and runStartedServices are package-level so that
 * StreamingServiceTest reuses them.
 */
package it.tallarel.android.fenix.service;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.BaseItem;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.events.EventSyncComplete;
import it.tallarel.android.fenix.events.EventTimelineLastReadSync;
import it.tallarel.android.fenix.events.EventUserListsSynced;
import it.tallarel.android.fenix.events.sync.EventAccountDataSynced;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.events.sync.EventInteractionsSynced;
import it.tallarel.android.fenix.events.sync.EventMentionsSynced;
import it.tallarel.android.fenix.events.sync.EventPinnedListSynced;
import it.tallarel.android.fenix.events.sync.EventPinnedSearchSynced;
import it.tallarel.android.fenix.events.sync.EventSavedSearchesSynced;
import it.tallarel.android.fenix.jobs.JobFetchTimelineLastRead;
import it.tallarel.android.fenix.jobs.JobSyncTimelineLastRead;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.testing.StandIn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

  /** A sandbox of another mode may have pointed the app at its own stand-in. */
  @Before public void pointAtStandIn() {
    StandIn.server().applySystemProperties();
  }

  /** Records what is posted on a bus. */
  public static class Recorder {
    /**
     * A copy-on-write list lets events be added from any posting thread while a test iterates it.
     */
    final List<Object> all = new CopyOnWriteArrayList<>();

    /**
     * A parameter of type Object makes this subscriber receive events of every class posted on the
     * bus.
     */
    public void onEvent(Object e) {
      all.add(e);
    }

    <T> List<T> of(Class<T> c) {
      List<T> r = new ArrayList<>();
      // isInstance also matches subclasses of c.
      for (Object e : all) if (c.isInstance(e)) r.add(c.cast(e));
      return r;
    }

    /** Whether an event of class c for the account was posted. */
    boolean posted(Class<?> c, long accountId) throws Exception {
      // Reads a public long field named accountId by reflection; an event class without that field
      // throws and so fails the calling test.
      for (Object e : of(c)) if (c.getField("accountId").getLong(e) == accountId) return true;
      return false;
    }
  }

  static Application app() {
    // The application of the current Robolectric test.
    return RuntimeEnvironment.getApplication();
  }

  static Recorder record() {
    Recorder r = new Recorder();
    // The recorder is never unregistered, so it keeps recording until the test ends.
    EventBus.getDefault().register(r);
    return r;
  }

  /** Sets a preference; key 0 is Prefs' own "pref_key_tweetmarker". */
  static void pref(int key, Object value) {
    android.content.SharedPreferences.Editor e = android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit();
    // Key 0 is used as the literal key; any other value is resolved as a string resource id.
    String k = key == 0 ? "pref_key_tweetmarker" : app().getString(key);
    // Booleans are stored as booleans, and anything else as its toString, so pref(key, "2") stores
    // the string "2".
    if (value instanceof Boolean) e.putBoolean(k, (Boolean) value);
    else e.putString(k, value.toString());
    // commit writes synchronously, so the value can be read as soon as this returns.
    e.commit();
  }

  static void wifi(boolean on) {
    // Both cases report a connected network, so only the type differs: TYPE_WIFI when on,
    // TYPE_MOBILE when off.
    shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI
            : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Runs, as the system does, the IntentServices the app started; returns their simple names. */
  static List<String> runStartedServices() {
    List<String> ran = new ArrayList<>();
    try {
      // The queue is read again on each pass, so services started by a service being run are also
      // run within the same call.
      for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
        Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
        // Every started service is listed by name, even when it is skipped for not being an
        // IntentService.
        ran.add(c.getSimpleName());
        if (!IntentService.class.isAssignableFrom(c)) continue;
        // getDeclaredMethod finds onHandleIntent only if the class itself declares it; otherwise
        // the reflection error below fails the test.
        Method handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        ServiceController<? extends Service> service = Robolectric.buildService(c, i).create();
        // onHandleIntent is called directly on the test thread, so the service's work is finished
        // before the next intent is read.
        handle.invoke(service.get(), i);
        service.destroy();
      }
    } catch (InvocationTargetException e) {
      // The service's own exception is unwrapped so that it, and not the reflection wrapper, fails
      // the test.
      throw new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      // A class that cannot be loaded, or a missing onHandleIntent, becomes an AssertionError.
      throw new AssertionError(e);
    }
    return ran;
  }

  static List<Long> ids(List<? extends BaseItem> items) {
    List<Long> r = new ArrayList<>();
    for (BaseItem i : items) r.add(i.getId());
    return r;
  }

  /** Requests of the account to the stand-in whose path contains part. */
  static int hits(long accountId, String part) {
    int n = 0;
    // Keeps only the logged requests whose caller is the given account.
    for (State.Hit h : StandIn.state().requests(part)) if (h.callerId == accountId) n++;
    return n;
  }

  /** Every account's timeline (forward, then an older page), mentions, DMs, data, users, activity. */
  @Test public void fullSyncOfEveryAccount() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Me"), other = StandIn.newUser("Other");
    long friend = StandIn.newUser("Friend"), fan = StandIn.newUser("Fan");
    s.follow(me, friend);
    s.follow(friend, me);
    s.follow(fan, me);
    s.follow(other, friend);
    long oldest = s.addTweet(friend, "old 0");
    // 205 more old tweets are added after oldest, so the first forward sync stops short of it, as
    // the check before the backward sync confirms.
    for (int i = 1; i < 205; i++) s.addTweet(friend, "old " + i);
    long hello = s.addTweet(friend, "hello #sync", s.addPhoto(40, 30));
    long spam = s.addTweet(friend, "buy #spam");
    long mention = s.addTweet(fan, "hi @" + s.user(me).screenName);
    long mine = s.addTweet(me, "my own tweet");
    s.retweet(friend, mine);
    s.favorite(fan, mine);
    long dmIn = s.addDirectMessage(fan, me, "psst"), dmOut = s.addDirectMessage(me, friend, "yo");
    s.addList(me, "Pals", "", true);
    s.addSavedSearch(me, "android");
    StandIn.signIn(other);
    StandIn.signIn(me);
    // The rename is done on the server after sign-in, so only the account-data sync can bring the
    // new name into DataStore.
    s.user(me).name = "Me Renamed";
    DataStore ds = DataStore.get();
    // The mute filter is local, so the #spam tweet is fetched from the server but must not be
    // stored.
    ds.addMuteFilter(me, MuteFilterFactory.newHashtagFilter("#spam"));
    // With this image precache setting the tweet's photo is expected in the disk cache, which is
    // awaited further down.
    pref(R.string.pref_key_precache_images, "2");
    Recorder events = record();

    // The sync of every account is started by its intent action, and both signed-in accounts are
    // checked afterwards.
    app().startService(new Intent(app(), SyncService.class).setAction(SyncService.ACTION_SYNC_ALL_ACCOUNTS));
    List<String> started = runStartedServices();

    List<Long> home = ids(ds.getHomeTimeline(me));
    assertTrue(home.contains(hello) && home.contains(mine) && !home.contains(spam));
    assertTrue(ids(ds.getHomeTimeline(other)).contains(hello));
    assertEquals(Arrays.asList(mention), ids(ds.getMentions(me)));
    assertEquals(Arrays.asList(dmIn), ids(ds.getDirectMessages(me, fan)));
    assertEquals(Arrays.asList(dmOut), ids(ds.getDirectMessages(me, friend)));
    assertEquals("Pals", ds.getUserLists(me).get(0).getName());
    assertEquals("android", ds.getSavedSearches(me).get(0).getQuery());
    assertEquals("Me Renamed", ds.getAccount(me).getName());
    List<String> users = new ArrayList<>();
    for (SimpleUser u : ds.getUsers()) users.add(u.getScreenName());
    assertTrue(users.contains(s.user(friend).screenName) && users.contains(s.user(fan).screenName));
    List<String> activity = new ArrayList<>();
    for (Interaction i : ds.getInteractions(me)) activity.add(i.getType() + "/" + i.getSourceUser().getId());
    assertTrue(activity.containsAll(Arrays.asList(Interaction.TYPE_RETWEET + "/" + friend, Interaction.TYPE_FAVORITE + "/" + fan)));
    for (Class<?> c : Arrays.asList(EventHomeTimelineSynced.class, EventMentionsSynced.class, EventDirectMessagesSynced.class,
        EventInteractionsSynced.class, EventUserListsSynced.class, EventSavedSearchesSynced.class, EventAccountDataSynced.class)) {
      assertTrue(c.getSimpleName(), events.posted(c, me));
    }
    assertTrue(events.posted(EventHomeTimelineSynced.class, other));
    // One EventSyncComplete is expected for the whole run, although two accounts are synced.
    assertEquals(1, events.of(EventSyncComplete.class).size());
    // The pinned services appear in the names returned by runStartedServices, so the sync must
    // have started them.
    assertTrue(started.containsAll(Arrays.asList("PinnedListService", "PinnedSearchService")));
    String image = ds.getHomeTimelineTweet(me, hello).getMediaEntities().get(0).getUrl();
    // The photo is downloaded in the background, so the test polls the image loader's disk cache
    // for it.
    StandIn.until(() -> ImageLoader.getInstance().getDiskCache().get(image) != null, 10000);

    // Scrolling to the end asks for the page before the oldest stored tweet.
    assertFalse(home.contains(oldest));
    // A BACKWARD sync asks for the page older than the oldest stored tweet, and the last timeline
    // event it posts is marked as a tail update.
    SyncService.syncHomeTimeline(app(), SyncService.Direction.BACKWARD);
    runStartedServices();
    assertTrue(ids(ds.getHomeTimeline(me)).contains(oldest));
    assertTrue(events.of(EventHomeTimelineSynced.class).get(events.of(EventHomeTimelineSynced.class).size() - 1).isTailUpdate);
  }

  /** Timeline 45 s, lists and saved searches 10 min, activity 10 min, users 3 h on Wi-Fi; streaming skips unforced syncs. */
  @Test public void syncThrottles() {
    State s = StandIn.state();
    long me = StandIn.newUser("Throttled"), pal = StandIn.newUser("Pal");
    s.follow(me, pal);
    s.addTweet(pal, "first");
    StandIn.signIn(me);
    wifi(true);
    // hits matches by substring, so each entry is a part of an API path.
    String[] paths = {"statuses/home_timeline", "lists/list", "saved_searches/list", "statuses/user_timeline", "friends/ids",
        "statuses/mentions_timeline", "direct_messages.json", "users/show"}; // the first 5 are throttled
    int[] before = new int[paths.length];
    // Round 0 hits every path once. Round 1 comes straight after, so the first five paths get 0
    // hits and the rest get 1. The sync times are then moved back, so round 2 hits every path once
    // again.
    for (int round = 0; round < 3; round++) {
      for (int k = 0; k < paths.length; k++) before[k] = hits(me, paths[k]);
      SyncService.syncAll(app(), false);
      runStartedServices();
      for (int k = 0; k < paths.length; k++) {
        assertEquals(round + " " + paths[k], round == 1 && k < 5 ? 0 : 1, hits(me, paths[k]) - before[k]);
      }
      if (round == 1) {
        Prefs p = Prefs.get(app());
        long now = System.currentTimeMillis();
        // Each time is set just past its limit: 46 s against 45 s, 10 min, 10 min and 1 s, and 3 h
        // and 1 s. now is read before the next sync runs, so each gap has grown a little by the
        // time it is checked.
        p.setLastTimelineSync(me, new Date(now - 46000));
        p.setLastSync(me, new Date(now - 600000));
        p.setLastActivitySync(me, new Date(now - 601000));
        p.setLastUserSync(me, new Date(now - 3 * 3600000 - 1000));
      }
    }
    // Off Wi-Fi the users cache waits even when it is due.
    wifi(false);
    // Four hours is past the three-hour limit, but on a mobile network no friends/ids request is
    // expected.
    Prefs.get(app()).setLastUserSync(me, new Date(System.currentTimeMillis() - 4 * 3600000));
    int users = hits(me, "friends/ids");
    SyncService.syncAll(app(), false);
    runStartedServices();
    assertEquals(users, hits(me, "friends/ids"));

    // While streaming keeps the account current, only forced requests run.
    pref(R.string.pref_key_streaming, true);
    int mentions = hits(me, "statuses/mentions_timeline");
    // With streaming on, an unforced mention sync makes no request, while the forced call below
    // makes exactly one.
    SyncService.syncMentions(app(), SyncService.Direction.FORWARD);
    runStartedServices();
    assertEquals(mentions, hits(me, "statuses/mentions_timeline"));
    SyncService.syncMentions(app(), SyncService.Direction.FORWARD, true);
    runStartedServices();
    assertEquals(mentions + 1, hits(me, "statuses/mentions_timeline"));
  }

  /** UserDataSyncService refreshes every account's blocked and no-retweets users. */
  @Test public void userDataSyncRefreshesBlockedAndNoRetweetUsers() {
    State s = StandIn.state();
    long me = StandIn.newUser("Blocker"), troll = StandIn.newUser("Troll"), chatty = StandIn.newUser("Chatty");
    s.follow(me, chatty);
    s.block(me, troll);
    s.setWantRetweets(me, chatty, false);
    StandIn.signIn(me);
    // The service is started by an explicit intent with no action.
    app().startService(new Intent(app(), UserDataSyncService.class));
    runStartedServices();
    DataStore ds = DataStore.get();
    assertTrue(ds.blockedUsers().isBlocked(me, troll));
    assertTrue(ds.noRetweetsUsers().isRetweetDisabled(me, chatty));
    // After the unblock on the server, a second run has to clear the block that the first run
    // stored.
    s.unblock(me, troll);
    app().startService(new Intent(app(), UserDataSyncService.class));
    runStartedServices();
    assertFalse(ds.blockedUsers().isBlocked(me, troll));
  }

  /** The pinned list and pinned search of the account's navigation are synced into their columns. */
  @Test public void pinnedListAndSearchColumnsSync() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Pinner"), member = StandIn.newUser("Member");
    long list = s.addList(me, "Column", "", true);
    s.addListMember(list, member);
    long listed = s.addTweet(member, "in the list");
    String word = "zebra" + me;
    long found = s.addTweet(me, "about " + word);
    StandIn.signIn(me);
    // The search id comes from the pinned search store, so the service and the store use the same
    // id for this column.
    long search = DataStore.get().pinnedSearchStore().generateNextId();
    List<NavigationItem> navigation = NavigationFragment.getDefaultNavigation();
    // The pinned list and the pinned search are put into the account's navigation, where the
    // services look for them.
    navigation.add(1, new PinnedListNavigationItem(list));
    navigation.add(2, new PinnedSearchNavigationItem(search, word));
    Prefs.get(app()).setNavigation(me, navigation);
    Recorder events = record();
    PinnedListService.syncAll(app(), me);
    PinnedSearchService.syncAll(app(), me);
    runStartedServices();
    assertEquals(Arrays.asList(listed), ids(DataStore.get().pinnedListStore().getTweets(list)));
    assertEquals(Arrays.asList(found), ids(DataStore.get().pinnedSearchStore().getTweets(search)));
    assertEquals(list, events.of(EventPinnedListSynced.class).get(0).listId);
    assertEquals(search, events.of(EventPinnedSearchSynced.class).get(0).searchId);

    // Nothing older than the list's only tweet exists, so the second list event carries no new
    // tweets.
    PinnedListService.syncListPast(app(), list); // scrolled to the end: nothing older than "in the list"
    runStartedServices();
    assertTrue(events.of(EventPinnedListSynced.class).get(1).newTweets.isEmpty());
  }

  /** The last-read marker: fetched by the sync, saved and fetched by the jobs; a newer version wins. */
  @Test public void lastReadMarker() {
    State s = StandIn.state();
    long me = StandIn.newUser("Reader"), pal = StandIn.newUser("Writer");
    s.follow(me, pal);
    long t1 = s.addTweet(pal, "one"), t2 = s.addTweet(pal, "two"), t3 = s.addTweet(pal, "three");
    Account account = StandIn.signIn(me);
    String name = s.user(me).screenName;
    // Key 0 turns on the tweetmarker preference by its literal key.
    pref(0, true);
    // The server holds t1 as the marker, so the sync that follows must store t1 as the last-read
    // tweet.
    s.setMarker(name, "timeline", t1);
    SyncService.syncAll(app(), false);
    runStartedServices();
    DataStore ds = DataStore.get();
    assertEquals(t1, ds.getTimelineLastRead(me));

    Recorder events = record();
    FenixApp.getInstance().getNetworkJobManager().addJob(new JobSyncTimelineLastRead(t2));
    // The jobs run on the app's network job manager, and settle waits until its queues and the
    // main looper are idle.
    StandIn.settle();
    assertEquals(t2, s.marker(name, "timeline").id);
    FenixApp.getInstance().getNetworkJobManager().addJob(new JobFetchTimelineLastRead(account));
    StandIn.settle();
    assertEquals(t2, ds.getTimelineLastRead(me));
    // The recorder was registered after the sync, so only the fetch job's last-read event is
    // counted.
    assertEquals(1, events.of(EventTimelineLastReadSync.class).size());
    // A marker whose version is not newer than the one seen is ignored.
    Prefs.get(app()).setTweetMarkerTimelineVersion(me, 10);
    s.setMarker(name, "timeline", t3);
    FenixApp.getInstance().getNetworkJobManager().addJob(new JobFetchTimelineLastRead(account));
    StandIn.settle();
    assertEquals(t2, ds.getTimelineLastRead(me));
  }
}
