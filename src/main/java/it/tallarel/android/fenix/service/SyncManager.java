/*
 * Pulls one account's Twitter data into the local DataStore and announces each result on the event
 * buses. The sync method reads the action string and runs the matching steps in a fixed order:
 * forward timeline, forward mentions, past timeline, past mentions, pinned lists and searches,
 * direct messages and activity. Account data and users run last. Throttled steps compare a
 * timestamp kept in Prefs with the current time and write a new timestamp after a successful pass.
 * A 401 from any step except activity posts an auth-failed event and ends the pass, so the later
 * steps do not run.
 */
package it.tallarel.android.fenix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.NotificationBus;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.factory.DirectMessageFactory;
import it.tallarel.android.fenix.data.twitter.factory.InteractionFactory;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventActivityNotification;
import it.tallarel.android.fenix.events.EventDirectMessagesNotification;
import it.tallarel.android.fenix.events.EventFavoriteUsersNotification;
import it.tallarel.android.fenix.events.EventHomeTimelineNotification;
import it.tallarel.android.fenix.events.EventMentionsNotification;
import it.tallarel.android.fenix.events.EventTwitterAuthFailed;
import it.tallarel.android.fenix.events.EventUserListsSynced;
import it.tallarel.android.fenix.events.sync.EventAccountDataSynced;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.events.sync.EventInteractionsSynced;
import it.tallarel.android.fenix.events.sync.EventMentionsSynced;
import it.tallarel.android.fenix.events.sync.EventSavedSearchesSynced;
import it.tallarel.android.fenix.jobs.ImageCacheJob;
import it.tallarel.android.fenix.util.FavoriterUtils;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Each instance is bound to one account and one action string, both fixed at construction, and
 * sync() is its only public entry point.
 */
public class SyncManager {
    private static final String TAG = Lumber.makeLogTag(SyncManager.class);
    /**
     * Friends and followers are re-fetched only after this many hours, and once a previous user
     * sync exists canSyncUsers also requires Wi-Fi.
     */
    private static final int HOURS_BETWEEN_USERS_SYNC = 3;
    /**
     * Gap used by canSyncAccountData for lists and saved searches; updateCurrentAccount is not
     * throttled by it.
     */
    private static final int MINUTES_BETWEEN_SYNC = 10;
    private static final int MINUTES_BETWEEN_ACTIVITY_SYNC = 10;
    /**
     * Throttles only the forward timeline sync; the past-timeline action ignores it.
     */
    private static final int SECONDS_BETWEEN_TIMELINE_SYNC = 45;
    private Account mAccount;
    private DataStore mStore;
    private EventBus mBus;
    private EventBus mNotificationBus;
    private TwitterClient mClient;
    private SyncFilter mFilter;
    private SharedPreferences mPrefs;
    private Context mContext;
    /**
     * Must be non-null, because isSyncTarget calls equals on it; "action_sync_all" selects every
     * isSyncTarget step plus pinned lists and searches, while the two "_past" actions run only on
     * an exact match.
     */
    private String mAction;

    /**
     * A null account fails fast here, before the client is initialised. The context is reduced to
     * the application context for storage, but the client is initialised with the context as
     * passed.
     */
    SyncManager(Context context, Account account, String action) {
        if (account == null) throw new NullPointerException("Account cannot be null");
        mContext = context.getApplicationContext();
        mClient = new TwitterClient();
        mClient.init(account, context);
        mAccount = account;
        mAction = action;
        mStore = DataStore.get();
        mBus = EventBus.getDefault();
        mNotificationBus = NotificationBus.getDefault();
        // Mute filters are read once, so every step of one sync pass filters with the same rules.
        mFilter = new SyncFilter(mStore.getMuteFilters(account.getId()));
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Each step is wrapped on its own so that an ordinary failure is logged and the pass moves on
     * to the next step. Only a 401 returns early, and that also skips account data and users.
     */
    public void sync() {
        Lumber.LOGD(TAG, "Syncing account @" + mAccount.getScreenName());
        if (isSyncTarget(mAction, "action_sync_timeline")) {
            try {
                syncHomeTimelineForward();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user timeline", e);
                Crashlytics.logException(e);
                // The failure event carries the HTTP status so listeners learn that this refresh
                // ended without new tweets.
                mBus.post(new EventHomeTimelineSynced(mAccount.getId(), false, e.getStatusCode()));
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            } catch (OutOfMemoryError e) {
                // Handle OOMs caused by big timelines being loaded in memory
                Lumber.LOGW(TAG, "Cannot sync user timeline", e);
                // The OOM case reuses the failed-sync event with a fixed code instead of an HTTP
                // status; it is not treated as an auth failure, so the pass continues.
                mBus.post(new EventHomeTimelineSynced(mAccount.getId(), false, 99));
            }
        }
        if (isSyncTarget(mAction, "action_sync_mentions")) {
            try {
                syncMentionsForward();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user mentions", e);
                Crashlytics.logException(e);
                mBus.post(new EventMentionsSynced(mAccount.getId(), false));
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
        }

        // The past-timeline action is matched exactly and is not part of "action_sync_all".
        if ("action_sync_timeline_past".equals(mAction)) {
            try {
                syncHomeTimelineBackward();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user past timeline", e);
                mBus.post(new EventHomeTimelineSynced(mAccount.getId(), false, e.getStatusCode()));
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
        }

        if ("action_sync_mentions_past".equals(mAction)) {
            try {
                syncMentionsBackward();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user past mentions", e);
                mBus.post(new EventMentionsSynced(mAccount.getId(), false));
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
        }

        if ("action_sync_all".equals(mAction)) {
            // Pinned lists and searches are handed to their own services, and only on a full sync.
            PinnedListService.syncAll(mContext, mAccount.getId());
            PinnedSearchService.syncAll(mContext, mAccount.getId());
        }

        if (isSyncTarget(mAction, "action_sync_dm")) {
            try {
                syncDirectMessages();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user dm", e);
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
        }

        // Activity errors never end the pass, not even a 401, so account data and users still run
        // afterwards.
        if (isSyncTarget(mAction, "action_sync_activities")) {
            try {
                syncActivity();
            } catch (TwitterException e) {
                // we want fail gracefully
                Lumber.LOGW(TAG, "Cannot sync user activity", e);
            }
        }

        // Reached for every action unless a 401 returned earlier; both calls apply their own
        // throttling.
        syncAccountData();
        try {
            // Only an OutOfMemoryError is caught here; syncUsers handles Twitter errors internally
            // by returning early.
            syncUsers();
        } catch (OutOfMemoryError e) {
            // Skip the users sync when friends and followers don't fit in memory
        }
        Lumber.LOGD(TAG, "Done syncing account @" + mAccount.getScreenName());
    }

    /**
     * True for a full sync or an exact match; "action_sync_timeline_past" therefore does not
     * select "action_sync_timeline".
     */
    private boolean isSyncTarget(String currentAction, String targetAction) {
        return currentAction.equals("action_sync_all") || currentAction.equals(targetAction);
    }

    /**
     * Replaces the stored saved searches with the server's list, then announces the change.
     */
    private void syncSavedSearches() throws TwitterException {
        mStore.setSavedSearches(mAccount.getId(), mClient.getSavedSearches());
        mBus.post(new EventSavedSearchesSynced(mAccount.getId()));
    }

    /**
     * Fetches sent and received messages newer than the highest stored id. Both lists are stored,
     * but only received ones trigger a notification. The synced mark and event are posted only if
     * both requests succeed, because a thrown exception skips them.
     */
    private void syncDirectMessages() throws TwitterException {
        long maxId = -1;
        long sinceId = mStore.getDirectMessagesMaxId(mAccount.getId());
        List<DirectMessage> sentMessages = mClient.getSentDirectMessages(sinceId, maxId);
        List<DirectMessage> receivedMessages = mClient.getReceivedDirectMessages(sinceId, maxId);
        if (!sentMessages.isEmpty()) {
            mStore.addToDirectMessages(mAccount.getId(), sentMessages);
        }
        if (!receivedMessages.isEmpty()) {
            mStore.addToDirectMessages(mAccount.getId(), receivedMessages);
            // Received messages are converted to the app's own model for the notification; the
            // store is given the twitter4j objects.
            List<it.tallarel.android.fenix.data.twitter.DirectMessage> newMessages = Lists.emptyList();
            for (DirectMessage m : receivedMessages)
                newMessages.add(DirectMessageFactory.newDirectMessage(m, mAccount.getId()));
            mNotificationBus.post(new EventDirectMessagesNotification(mAccount.getId(), newMessages));
        }
        mStore.setDirectMessagesAsSynced(mAccount.getId());
        mBus.post(new EventDirectMessagesSynced(mAccount.getId()));
    }

    /**
     * Loads one page of up to 100 tweets older than the oldest stored one. With a minimum stored
     * id of 5000, maxId becomes 4999, so the oldest tweet is not fetched again. Once 3000 tweets
     * are stored, no request is made and an empty result is still posted.
     */
    private void syncHomeTimelineBackward() throws TwitterException {
        List<Tweet> newTweets = Lists.emptyList();
        // stop loading past tweets once 3k tweets are stored
        if (mStore.getHomeTimelineSize(mAccount.getId()) < 3 * 1000) {
            long maxId = mStore.getHomeTimelineMinId(mAccount.getId()) - 1;
            List<Status> tmp = mClient.getHomeTimeline(100, -1, maxId);
            tmp = mFilter.filter(tmp);
            mStore.addToHomeTimeline(mAccount.getId(), tmp);
            for (Status s : tmp) {
                newTweets.add(TweetFactory.newTweet(s));
            }
        }
        Lumber.LOGD(TAG, "Synced timeline backward, " + "new tweets = " + newTweets.size());
        EventHomeTimelineSynced event = new EventHomeTimelineSynced(mAccount.getId(), newTweets, true);
        mBus.post(event);
    }

    /**
     * Fetches pages of tweets newer than the highest stored id, walking each page down from its
     * newest tweet. It then filters and stores them, records the sync time, applies TweetMarker,
     * and posts the result plus notifications, precaching and hashtags.
     */
    private void syncHomeTimelineForward() throws TwitterException {
        if (!canSyncTimeline()) {
            Lumber.LOGD(TAG, "Throttling timeline refresh for account " + mAccount.getScreenName());
            mBus.post(new EventHomeTimelineSynced(mAccount.getId(), new ArrayList<Tweet>(), false)); // up to date: a stream's catch-up waits for this
            return;
        }
        long maxId = -1;
        long sinceId = mStore.getHomeTimelineMaxId(mAccount.getId());
        List<Status> newTweets = Lists.emptyList();
        List<Status> tmp;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference is kept as a string, so a non-numeric value would throw
        // NumberFormatException out of this method.
        final int maxTweets = Integer.parseInt(prefs.getString(mContext.getString(R.string.pref_key_max_tweet_refresh), mContext.getString(R.string.pref_default_max_tweet_refresh)));
        // Page budget, for example 800 gives 4 pages. A value under 200 gives 0, yet the do-while
        // still fetches one page.
        int pages = maxTweets / 200;
        // Each page moves maxId to one below the oldest tweet seen, so pages do not overlap. When
        // sinceId is not positive, meaning nothing is stored yet, only one page is fetched.
        do {
            tmp = mClient.getHomeTimeline(sinceId, maxId);
            if (!tmp.isEmpty()) {
                maxId = tmp.get(tmp.size() - 1).getId() - 1;
            }
            newTweets.addAll(tmp);
            pages--;
        } while (!tmp.isEmpty() && sinceId > 0 && pages > 0);
        // Filtering happens after paging so that maxId follows the raw ids, and muted tweets
        // cannot skew the page walk.
        newTweets = mFilter.filter(newTweets);
        mStore.addToHomeTimeline(mAccount.getId(), newTweets);
        //trim this table, otherwise it will grow indefinitely
        mStore.trimHomeTimeline(mAccount.getId());
        // canSyncTimeline reads this time, so the next forward sync within 45 seconds is
        // throttled.
        Prefs.get(mContext).setLastTimelineSync(mAccount.getId(), new Date());

        ArrayList<Tweet> result = Lists.emptyList();
        for (Status s : newTweets) {
            Tweet tweet = TweetFactory.newTweet(s);
            result.add(tweet);
        }
        if (Prefs.isTweetMarkerEnabled(mContext)) {
            TweetMarker marker = mClient.getTimelineLastRead();
            if (marker != null) {
                Lumber.LOGD(TAG, "Got last read for timeline, username=" + mAccount.getScreenName() + ", lastread=" + marker.getId() + ", version = " + marker.getVersion());
                // The remote marker is applied only when its version is newer than the one stored
                // locally, so an unchanged marker does not overwrite the local read position.
                if (marker.getVersion() > Prefs.get(mContext).getTweetMarkerTimelineVersion(mAccount.getId())) {
                    Lumber.LOGD(TAG, "TweetMarker has been updated since last time we read/write it, use it!");
                    mStore.setTimelineLastRead(mAccount.getId(), marker.getId());
                    Prefs.get(mContext).setTweetMarkerTimelineVersion(mAccount.getId(), marker.getVersion());
                }
            }
        }
        Lumber.LOGD(TAG, "Synced timeline, " + "new tweets = " + result.size());
        EventHomeTimelineSynced event = new EventHomeTimelineSynced(mAccount.getId(), result, false);
        mBus.post(event);
        // Posted even when the result is empty; listeners receive the same event object as the
        // main bus.
        mNotificationBus.post(new EventHomeTimelineNotification(event));

        if (!result.isEmpty()) {
            mNotificationBus.post(new EventFavoriteUsersNotification(mAccount));
        }

        // Precaching is queued as a background network job and only when there are new tweets.
        if (preCacheImages() && !result.isEmpty()) {
            FenixApp.getInstance().getNetworkJobManager().addJob(new ImageCacheJob(result));
        }

        // Save #hashtags
        for (Tweet t : result) {
            if (t.getTweetEntities() != null && !t.getTweetEntities().isEmpty()) {
                for (TweetEntity e : t.getTweetEntities()) {
                    if (e.getType() == TweetEntity.Type.HASHTAG) {
                        String tag = e.getResourceUri();
                        // Drops the first character of the resource URI, e.g. "#android" is stored
                        // as "android"; empty or null URIs are skipped.
                        if (!TextUtils.isEmpty(tag)) mStore.addHashtag(tag.substring(1));
                    }
                }
            }
        }

    }

    /**
     * Loads one page of mentions older than the oldest stored one. Unlike the timeline, there is
     * no size cap and no throttle.
     */
    private void syncMentionsBackward() throws TwitterException {
        List<Tweet> newTweets = Lists.emptyList();
        long maxId = mStore.getMentionsMinId(mAccount.getId()) - 1;
        List<Status> tmp = mClient.getMentions(-1, maxId);
        tmp = mFilter.filter(tmp);
        mStore.addToMentions(mAccount.getId(), tmp);
        for (Status s : tmp) {
            newTweets.add(TweetFactory.newTweet(s));
        }
        Lumber.LOGD(TAG, "Synced mentions backward, new mentions = " + newTweets.size());
        EventMentionsSynced event = new EventMentionsSynced(mAccount.getId(), newTweets, true);
        mBus.post(event);
    }

    /**
     * Pages through all mentions newer than the highest stored id with no page budget. The loop
     * stops only on an empty page, or after the first page when nothing is stored yet.
     */
    private void syncMentionsForward() throws TwitterException {
        long maxId = -1;
        long sinceId = mStore.getMentionsMaxId(mAccount.getId());
        List<Status> newTweets = Lists.emptyList();
        List<Status> tmp;
        do {
            tmp = mClient.getMentions(sinceId, maxId);
            if (!tmp.isEmpty()) {
                maxId = tmp.get(tmp.size() - 1).getId() - 1;
            }
            newTweets.addAll(tmp);
        } while (!tmp.isEmpty() && sinceId > 0);
        newTweets = mFilter.filter(newTweets);
        mStore.addToMentions(mAccount.getId(), newTweets);

        List<Tweet> result = Lists.emptyList();
        for (Status s : newTweets) {
            result.add(TweetFactory.newTweet(s));
        }
        if (Prefs.isTweetMarkerEnabled(mContext)) {
            TweetMarker marker = mClient.getMentionsLastRead();
            if (marker != null) {
                Lumber.LOGD(TAG, "Got last read for mentions, username=" + mAccount.getScreenName() + ", lastread=" + marker.getId());
                // Unlike the timeline marker, this one is applied without a version check each
                // time it is returned.
                mStore.setMentionsLastRead(mAccount.getId(), marker.getId(), true);
            }
        }
        Lumber.LOGD(TAG, "Synced mentions, " + "new mentions = " + result.size());
        EventMentionsSynced event = new EventMentionsSynced(mAccount.getId(), result, false);
        mBus.post(event);
        mNotificationBus.post(new EventMentionsNotification(event));
    }

    private void syncLists() throws TwitterException {
        mStore.setUserLists(mAccount.getId(), mClient.getLists());
        mBus.post(new EventUserListsSynced(mAccount.getId()));
    }

    /**
     * Lists and saved searches are refreshed at most every 10 minutes. A non-401 failure still
     * records the sync time, so that step is not retried until the gap passes. A 401 returns
     * before the time is recorded and also skips the account update.
     */
    private void syncAccountData() {
        if (canSyncAccountData()) {
            try {
                syncLists();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user lists", e);
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
            try {
                syncSavedSearches();
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync user saved searches", e);
                if (e.getStatusCode() == 401) {
                    EventBus.getDefault().post(new EventTwitterAuthFailed());
                    return;
                }
            }
            Prefs.get(mContext).setLastSync(mAccount.getId(), new Date());
        }
        try {
            // Runs on every call, outside the throttle, so profile data is refreshed on each pass.
            updateCurrentAccount();
        } catch (TwitterException e) {
            Lumber.LOGW(TAG, "Cannot sync user account data", e);
            if (e.getStatusCode() == 401) {
                EventBus.getDefault().post(new EventTwitterAuthFailed());
            }
        }
    }

    /**
     * Stores friends and followers together as one list. A user who is both appears once in each
     * part and is passed twice.
     */
    private void syncUsers() {
        if (canSyncUsers()) {
            Lumber.LOGD(TAG, "Syncing users");
            List<User> following = syncFollowing(), followers = syncFollowers();
            // A failed request keeps the stored users and the last sync time, so it is retried.
            if (following == null || followers == null) return;
            List<User> users = Lists.emptyList();
            users.addAll(following);
            users.addAll(followers);
            mStore.setUsers(mAccount.getId(), users);
            Prefs.get(mContext).setLastUserSync(mAccount.getId(), new Date());
        }
    }

    /**
     * Walks friend-id pages starting from cursor -1 and resolves each page's ids through
     * lookupUsers in chunks of 100. Any Twitter error discards what was gathered and returns null.
     */
    private List<User> syncFollowing() {
        List<User> following = Lists.emptyList();
        long cursor = -1;
        try {
            Twitter t = mClient.getTwitterInstance();
            do {
                IDs ids = t.getFriendsIDs(mAccount.getId(), cursor);
                cursor = ids.getNextCursor();
                for (int i = 0; i < ids.getIDs().length; i += 100) {
                    ResponseList<User> tmp = t.lookupUsers(Arrays.copyOfRange(ids.getIDs(), i, i + 100));
                    following.addAll(tmp);
                }
            }
            while (following.size() < 10 * 1000 && cursor > 0);
        } catch (TwitterException e) {
            Lumber.LOGW(TAG, "Error while syncing friends", e);
            return null;
        }
        Lumber.LOGD(TAG, "Got " + following.size() + " friends");
        return following;
    }

    /**
     * Same paging and 100-id chunking as syncFollowing, applied to follower ids; it returns null
     * on error.
     */
    private List<User> syncFollowers() {
        List<User> followers = Lists.emptyList();
        long cursor = -1;
        try {
            Twitter t = mClient.getTwitterInstance();
            do {
                IDs ids = t.getFollowersIDs(mAccount.getId(), cursor);
                cursor = ids.getNextCursor();
                for (int i = 0; i < ids.getIDs().length; i += 100) {
                    ResponseList<User> tmp = t.lookupUsers(Arrays.copyOfRange(ids.getIDs(), i, i + 100));
                    followers.addAll(tmp);
                }
            }
            while (followers.size() < 10 * 1000 && cursor > 0);
        } catch (TwitterException e) {
            Lumber.LOGW(TAG, "Error while syncing followers", e);
            return null;
        }
        Lumber.LOGD(TAG, "Got " + followers.size() + " followers");
        return followers;
    }

    /**
     * The first sync needs no Wi-Fi; later ones need Wi-Fi and a gap of more than 3 hours. With
     * the last sync at 09:00, a check at 12:00:01 gives a cutoff of 09:00:01, which is later than
     * 09:00, so the sync proceeds.
     */
    private boolean canSyncUsers() {
        Date lastSync = Prefs.get(mContext).getLastUsersSync(mAccount.getId());
        if (lastSync == null) return true;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -HOURS_BETWEEN_USERS_SYNC);
        return Util.isOnWifi(mContext) && calendar.getTime().compareTo(lastSync) > 0;
    }

    private boolean canSyncAccountData() {
        Date lastSync = Prefs.get(mContext).getLastSync(mAccount.getId());
        if (lastSync == null) return true;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -MINUTES_BETWEEN_SYNC);
        // Uses >= where the other checks use >, so a gap of exactly 10 minutes already allows
        // account data to sync.
        return calendar.getTime().compareTo(lastSync) >= 0;
    }

    private boolean canSyncTimeline() {
        Date lastSync = Prefs.get(mContext).getLastTimelineSync(mAccount.getId());
        if (lastSync == null) return true;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -SECONDS_BETWEEN_TIMELINE_SYNC);
        // True only when the last forward timeline sync is more than 45 seconds old, or when none
        // is recorded.
        return calendar.getTime().compareTo(lastSync) > 0;
    }


    private boolean canSyncActivity() {
        Date lastSync = Prefs.get(mContext).getLastActivitySync(mAccount.getId());
        if (lastSync == null) return true;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -MINUTES_BETWEEN_ACTIVITY_SYNC);
        return calendar.getTime().compareTo(lastSync) > 0;
    }

    /**
     * Fetches the account's own profile; a null user leaves the stored account untouched and posts
     * no event.
     */
    private void updateCurrentAccount() throws TwitterException {
        it.tallarel.android.fenix.data.twitter.User u = mClient.getUser(mAccount.getId());
        if (u != null) {
            mStore.updateAccount(mAccount.getId(), u);
            mBus.post(new EventAccountDataSynced(mAccount.getId()));
        }
    }

    private boolean preCacheImages() {
        String key = mContext.getString(R.string.pref_key_precache_images);
        String defaultValue = mContext.getString(R.string.pref_default_precache_images);

        String cache = mPrefs.getString(key, defaultValue);

        // "2" always precaches, "1" precaches only on Wi-Fi, and any other value disables it.
        return "2".equals(cache) || ("1".equals(cache) && Util.isOnWifi(mContext));
    }

    /**
     * Scans the account's latest 20 own tweets, skipping its retweets. For tweets with retweets or
     * favorites it stores one interaction per retweeter or favoriter. Only interactions that
     * addInteraction returns an id above -1 for get that id, an event and notification
     * eligibility. At most one notification of each kind is sent, for the last such interaction
     * found.
     */
    private void syncActivity() throws TwitterException {
        if (!canSyncActivity()) {
            Lumber.LOGD(TAG, "Skipping activity syncing.");
        } else {
            Paging p = TwitterClient.PagingBuilder.get().setCount(20).build();

            long currentAccountId = mAccount.getId();
            List<Status> statuses = mClient.getTwitterInstance().getUserTimeline(p);
            Interaction notifyFavorite = null;
            Interaction notifyRetweet = null;
            for (Status status : statuses) {
                if (!status.isRetweet()) {
                    if (status.getRetweetCount() > 0) {
                        List<it.tallarel.android.fenix.data.twitter.User> retweeters = mClient.getRetweeters(status.getId(), -1);
                        for (it.tallarel.android.fenix.data.twitter.User retweeter : retweeters) {
                            Interaction i = InteractionFactory.fromRetweet(retweeter, status);
                            long interaction_id = mStore.addInteraction(currentAccountId, i);
                            if (interaction_id > -1) {
                                //update interaction id
                                i.setId(interaction_id);
                                EventBus.getDefault().post(new EventInteractionsSynced(currentAccountId, i));
                                notifyRetweet = i;
                            }
                        }
                    }
                    if (status.getFavoriteCount() > 0) {
                        long[] favoritersIds = FavoriterUtils.getFavoritersIds(status.getId());
                        ResponseList<User> favoriters = mClient.getTwitterInstance().lookupUsers(favoritersIds);
                        for (User user : favoriters) {
                            Interaction i = InteractionFactory.fromFavorite(user, status);
                            long interaction_id = mStore.addInteraction(currentAccountId, i);
                            if (interaction_id > -1) {
                                //update interaction id
                                i.setId(interaction_id);
                                EventBus.getDefault().post(new EventInteractionsSynced(currentAccountId, i));
                                notifyFavorite = i;
                            }
                        }
                    }
                }

            }

            // Set only after the whole scan, so an exception mid-scan leaves the old time and the
            // scan is retried on the next pass.
            Prefs.get(mContext).setLastActivitySync(mAccount.getId(), new Date());

            if (notifyFavorite != null) {
                NotificationBus.getDefault().post(new EventActivityNotification(currentAccountId, notifyFavorite));
            }

            if (notifyRetweet != null) {
                NotificationBus.getDefault().post(new EventActivityNotification(currentAccountId, notifyRetweet));
            }
        }
    }

}
