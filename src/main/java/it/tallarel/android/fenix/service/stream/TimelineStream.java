/*
 * Listens to the Twitter user stream of one account and routes each event into the local store,
 * the event bus and the notification bus. Home timeline tweets, mentions and direct messages each
 * have a lock flag. While a flag is set, incoming items are buffered in a pending list instead of
 * being stored, because the catch-up sync requested on connect has not yet reported back. When the
 * matching Synced event arrives with success, the buffer is stored, merged with the sync result
 * and the lock is cleared; a failed sync forces another one. Disconnect sets all three locks
 * again, and the force-sync methods retry themselves on a background handler thread when the rate
 * limit is used up.
 */
package it.tallarel.android.fenix.service.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.DirectMessageFactory;
import it.tallarel.android.fenix.data.twitter.factory.InteractionFactory;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventActivityNotification;
import it.tallarel.android.fenix.events.EventDirectMessagesNotification;
import it.tallarel.android.fenix.events.EventFavoriteUsersNotification;
import it.tallarel.android.fenix.events.EventHomeTimelineNotification;
import it.tallarel.android.fenix.events.EventMentionsNotification;
import it.tallarel.android.fenix.events.EventMuteFiltersUpdated;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.events.sync.EventInteractionsSynced;
import it.tallarel.android.fenix.events.sync.EventMentionsSynced;
import it.tallarel.android.fenix.jobs.ImageCacheJob;
import it.tallarel.android.fenix.jobs.JobFetchTimelineLastRead;
import it.tallarel.android.fenix.service.SyncFilter;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import twitter4j.ConnectionLifeCycleListener;
import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.RateLimitStatus;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserMentionEntity;
import twitter4j.UserStreamAdapter;

public class TimelineStream extends BaseStream {

    private static final String TAG = Lumber.makeLogTag(TimelineStream.class);

    /**
     * In milliseconds. handleTimelineTweet trims the store at most once per interval, measured
     * against mLastTimeForceTrim, and only when a tweet is streamed in while the timeline is
     * unlocked.
     */
    private static final long FORCE_TRIM_INTERVAL = 60 * 60 * 1000; // 1hr

    /**
     * Minimum gap in milliseconds between JobFetchTimelineLastRead jobs started from
     * handleTimelineTweet. A successful home timeline catch-up also resets the timer.
     */
    private static final long TWEET_MARKER_INTERVAL = 1000 * 60 * 4; // 4mins

    /**
     * Statuses received while mTimelineLocked is true. They are added by handleTimelineTweet and
     * drained by onEvent(EventHomeTimelineSynced), both while holding this object's monitor, so no
     * status can slip in between storing the buffer and clearing it.
     */
    private List<twitter4j.Status> mPendingStatuses = Lists.emptyList();

    /**
     * Mentions buffered while mMentionsLocked is true; drained by onEvent(EventMentionsSynced)
     * under the same monitor.
     */
    private List<twitter4j.Status> mPendingMentions = Lists.emptyList();

    /**
     * Direct messages buffered while mDirectMessagesLocked is true; drained by
     * onEvent(EventDirectMessagesSynced) under the same monitor.
     */
    private List<DirectMessage> mPendingDirectMessages = Lists.emptyList();

    /**
     * Starts true, so nothing streamed is stored before the first catch-up sync succeeds.
     * onDisconnect sets it to true again, and only the home timeline sync handler clears it.
     */
    private boolean mTimelineLocked = true;

    /**
     * Same role for mentions; only the mentions sync handler clears it.
     */
    private boolean mMentionsLocked = true;

    /**
     * Same role for direct messages; only the DM sync handler clears it, and onDirectMessage reads
     * it under the same monitor.
     */
    private boolean mDirectMessagesLocked = true;

    /**
     * Ids of accounts the streaming account follows. onFriendList replaces the set, and onFollow
     * and onUnfollow adjust it. onStatus uses it to drop retweets of followed users' tweets and to
     * decide whether a mention also goes to the home timeline.
     */
    private Set<Long> mFriends = new HashSet<>();

    /**
     * Set by stop(). The connection callbacks check it so that a connect or disconnect after
     * stopping neither forces syncs nor relocks.
     */
    private boolean mIsStopped = false;

    /**
     * Time of the last tweet-marker fetch in milliseconds. It starts at 0, so the first tweet
     * streamed while unlocked triggers a fetch unless a successful timeline catch-up has set it
     * first.
     */
    private long mLastTimelineTweetMarkerSync;

    /**
     * Set to construction time in the constructor, so the first forced trim comes at least an hour
     * after creation.
     */
    private long mLastTimeForceTrim;

    /**
     * Registered on mStream in the constructor. Callbacks that touch the pending buffers or the
     * lock flags go through code synchronized on the outer instance.
     */
    private UserStreamAdapter mUserStreamListener = new UserStreamAdapter() {

        @Override
        public void onException(Exception ex) {
            super.onException(ex);
            Lumber.LOGW(TAG, "There was an error while streaming", ex);
            // The null check lets the log line be built even when no exception object is
            // delivered.
            Crashlytics.log("There was an error while streaming => " + (ex != null ? ex.getMessage() : "unknown error"));
        }

        @Override
        public void onFriendList(long[] friendIds) {
            Lumber.LOGD(TAG, "On friends list = " + friendIds);
            // The whole set is replaced rather than merged, so ids missing from the latest list
            // are dropped.
            mFriends.clear();
            for (long id : friendIds) {
                mFriends.add(id);
            }
        }

        @Override
        public void onUnfollow(User source, User unfollowedUser) {
            super.onUnfollow(source, unfollowedUser);
            Lumber.LOGD(TAG, String.format("@%s unfollowed @%s", source.getScreenName(), unfollowedUser.getScreenName()));
            // Only unfollows made by this account change the set; unfollows between other users
            // are just logged.
            if (source.getId() == mAccount.getId()) {
                mFriends.remove(unfollowedUser.getId());
                // should we remove the user from db?
            }
        }

        @Override
        public void onFollow(User source, User followedUser) {
            Lumber.LOGD(TAG, String.format("@%s started following @%s", source.getScreenName(), followedUser.getScreenName()));
            // Two cases are handled. If this account followed someone, the id is tracked and the
            // user stored. If someone followed this account, a follower interaction is created.
            // Follows between other users are ignored.
            if (source.getId() == mAccount.getId()) {
                mFriends.add(followedUser.getId());
                mStore.addUser(mAccount.getId(), followedUser);
            } else if (followedUser.getId() == mAccount.getId()) {
                Interaction newFollower = InteractionFactory.fromFollower(source);
                // The store returns the new row id, which is set on the Interaction before
                // posting, so subscribers get the stored id. The favorite, quote and retweet
                // handlers use the same pattern.
                long interactionId = mStore.addInteraction(mAccount.getId(), newFollower);
                newFollower.setId(interactionId);
                mEventBus.post(new EventInteractionsSynced(mAccount.getId(), newFollower));
                mNotificationBus.post(new EventActivityNotification(mAccount.getId(), newFollower));
            }
        }

        @Override
        public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
            mStore.deleteTweet(statusDeletionNotice.getStatusId());
        }

        @Override
        public void onFavorite(User source, User target, twitter4j.Status favoritedStatus) {
            // Only favorites made by another user on this account's tweets become interactions;
            // the account's own favorites fall through.
            if (source.getId() != mAccount.getId() && target.getId() == mAccount.getId()) {
                Interaction newFavorite = InteractionFactory.fromFavorite(source, favoritedStatus);
                long interactionId = mStore.addInteraction(mAccount.getId(), newFavorite);
                newFavorite.setId(interactionId);
                mEventBus.post(new EventInteractionsSynced(mAccount.getId(), newFavorite));
                mNotificationBus.post(new EventActivityNotification(mAccount.getId(), newFavorite));
            }
        }

        @Override
        public void onQuotedTweet(User source, User target, Status quotingTweet) {
            // Same filter as favorites: quotes by others of this account's tweets only.
            if (source.getId() != mAccount.getId() && target.getId() == mAccount.getId()) {
                Interaction newQuote = InteractionFactory.fromQuote(source, quotingTweet);
                long interactionId = mStore.addInteraction(mAccount.getId(), newQuote);
                newQuote.setId(interactionId);
                mEventBus.post(new EventInteractionsSynced(mAccount.getId(), newQuote));
                mNotificationBus.post(new EventActivityNotification(mAccount.getId(), newQuote));
            }
        }

        @Override
        public void onDirectMessage(DirectMessage directMessage) {
            // While locked, DMs are buffered and later stored in bulk by the DM sync handler,
            // under the lock that handler holds.
            synchronized (TimelineStream.this) {
                if (mDirectMessagesLocked) {
                    Lumber.LOGD(TAG, "Pending message = " + directMessage.getId());
                    mPendingDirectMessages.add(directMessage);
                } else {
                    Lumber.LOGD(TAG, "New message = " + directMessage.getId());
                    mStore.addDirectMessage(mAccount.getId(), directMessage, false); // we don't know it the conversation is muted yet
                    // The DM lock is false at this point, so this class's own
                    // EventDirectMessagesSynced handler, which acts only while locked, ignores
                    // this event.
                    mEventBus.post(new EventDirectMessagesSynced(mAccount.getId()));
                    // Messages the account sent itself are stored but not notified.
                    if (directMessage.getSenderId() != mAccount.getId()) {
                        mNotificationBus.post(new EventDirectMessagesNotification(mAccount.getId(),
                                DirectMessageFactory.newDirectMessage(directMessage, mAccount.getId())));
                    }
                }
            }
        }

        @Override
        public void onStatus(twitter4j.Status status) {
            // Mentions are checked only when the status is not a retweet of the account's own
            // tweet, so a retweet of an own tweet that also mentions the account counts only as a
            // retweet.
            boolean isRetweetOfMyTweet = false;
            boolean isMention = false;
            if (status.isRetweet() && status.getRetweetedStatus().getUser().getId() == mAccount.getId()) {
                isRetweetOfMyTweet = true;
            } else {
                for (UserMentionEntity e : status.getUserMentionEntities()) {
                    if (e.getId() == mAccount.getId()) {
                        isMention = true;
                        break;
                    }
                }
            }
            // The discard checks are tried in order and the first match wins: original author
            // followed, retweets disabled for the retweeter, original author blocked. For example,
            // if user 42 is in mFriends, anyone's retweet of a tweet by 42 is dropped here, before
            // the own-tweet check is reached.
            if (status.isRetweet() && status.getRetweetedStatus() != null
                    && mFriends.contains(status.getRetweetedStatus().getUser().getId())) {
                Lumber.LOGD(TAG, "Discarding status " + status.getId() + ": it's a retweet of a friend's tweet");
            } else if (status.isRetweet() && mStore.noRetweetsUsers().isRetweetDisabled(mAccount.getId(), status.getUser().getId())) {
                Lumber.LOGD(TAG, "Discarding (retweet) status " + status.getId() + ": retweets for this user has been disabled");
            } else if (status.isRetweet() && mStore.blockedUsers().isBlocked(mAccount.getId(), status.getRetweetedStatus().getUser().getId())) {
                Lumber.LOGD(TAG, "Discarding retweeted tweet " + status.getId() + " of a blocked user");
            } else if (isRetweetOfMyTweet) {
                Interaction newRetweet = InteractionFactory.fromRetweet(status);
                long interactionId = mStore.addInteraction(mAccount.getId(), newRetweet);
                newRetweet.setId(interactionId);
                mEventBus.post(new EventInteractionsSynced(mAccount.getId(), newRetweet));
                mNotificationBus.post(new EventActivityNotification(mAccount.getId(), newRetweet));
            } else {
                // A tweet by followed user 42 that mentions the account goes to both handleMention
                // and handleTimelineTweet. The same tweet from non-followed user 99 goes to
                // mentions only. A tweet without a mention goes to the timeline only.
                if (isMention) {
                    handleMention(status);
                }
                // if the tweet contains mention for me, but the autor is in my friend list, process both
                if (!isMention || mFriends.contains(status.getUser().getId())) {
                    handleTimelineTweet(status);
                }
            }
        }

    };

    /**
     * Bound to the "SyncThread" HandlerThread started in the constructor. It is used only for
     * delayed retries of forced syncs, and stop() quits its looper.
     */
    private Handler mHandler;

    /**
     * Default shared preferences, read by preCacheImages.
     */
    private SharedPreferences mPrefs;

    /**
     * Mute filters for this account, rebuilt on EventMuteFiltersUpdated. They are applied only to
     * home timeline tweets in handleTimelineTweet, not to mentions or direct messages.
     */
    private SyncFilter mFilter;

    /**
     * Builds the filter, starts the retry thread and registers the stream listeners. start() must
     * be called afterwards to open the stream.
     */
    public TimelineStream(Context context, Account account) {
        super(context, account);
        mFilter = new SyncFilter(mStore.getMuteFilters(account.getId()));
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        HandlerThread thread = new HandlerThread("SyncThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mLastTimeForceTrim = new Date().getTime();
        mStream.addListener(mUserStreamListener);
        mStream.addConnectionLifeCycleListener(new ConnectionLifeCycleListener() {
            @Override
            public void onConnect() {
                Lumber.LOGD(TAG, "Stream connected for account " + mAccount.getScreenName()
                        + " (CONTEXT = " + mContext + ", STOPPED = " + mIsStopped + ")");
                // Runs on every connection, including reconnects. Each of the three forced syncs
                // eventually lets the matching Synced handler clear its lock.
                if (!mIsStopped) {
                    // stream has been connected. We might miss some important events that have
                    // happened while the stream was off. Force a sync.
                    forceHomeTimelineSync();
                    forceMentionsSync();
                    forceDirectMessageSync();
                }
            }
            @Override
            public void onDisconnect() {
                if (!mIsStopped) {
                    Lumber.LOGD(TAG, "HomeTimeline stream disconnect. Locking updates for account " + mAccount.getScreenName());
                    // From now on, events are buffered until the catch-up after the next connect
                    // succeeds.
                    mMentionsLocked = mTimelineLocked = mDirectMessagesLocked = true;
                }
            }
            @Override
            public void onCleanUp() {
                Lumber.LOGD(TAG, "Cleaning up stream for account " + mAccount.getScreenName()
                        + " (CONTEXT = " + mContext + ", STOPPED = " + mIsStopped + ")");
            }
        });
    }

    /**
     * If the home timeline endpoint has no calls left, this method reschedules itself on mHandler
     * and returns without syncing. If the rate-limit query throws, the exception is printed and
     * the sync is requested anyway. It is called on connect, after a failed sync and from its own
     * retry.
     */
    private void forceHomeTimelineSync() {
        Lumber.LOGD(TAG, "Bringing hometimeline up to date");
        try {
            Map<String, RateLimitStatus> status = mClient.getTwitterInstance().getRateLimitStatus();
            RateLimitStatus timelineStatus = status.get("/statuses/home_timeline");
            if (timelineStatus.getRemaining() <= 0) {
                // Five seconds are added to the reset time; for example, a reset in 120 seconds
                // gives 125, so the retry runs after 125000 ms.
                int secondsUntilReset = timelineStatus.getSecondsUntilReset() + 5;
                Lumber.LOGW(TAG, "Cannot sync timeline right now, api limit reached. Unlocking streaming in " + secondsUntilReset + " seconds.");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forceHomeTimelineSync();
                    }
                }, secondsUntilReset * 1000);
                return;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        // The timeline stays locked until onEvent(EventHomeTimelineSynced) receives a successful
        // event for this account.
        SyncService.syncHomeTimeline(mContext, SyncService.Direction.FORWARD, true);
    }

    /**
     * Same rate-limit check and self-retry as the home timeline, against the mentions endpoint.
     */
    private void forceMentionsSync() {
        Lumber.LOGD(TAG, "Bringing mentions up to date");
        try {
            Map<String, RateLimitStatus> status = mClient.getTwitterInstance().getRateLimitStatus();
            RateLimitStatus mentionsStatus = status.get("/statuses/mentions_timeline");
            if (mentionsStatus.getRemaining() <= 0) {
                int secondsUntilReset = mentionsStatus.getSecondsUntilReset() + 5;
                Lumber.LOGW(TAG, "Cannot sync mentions right now, api limit reached. Unlocking streaming in " + secondsUntilReset + " seconds.");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forceMentionsSync();
                    }
                }, secondsUntilReset * 1000);
                return;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        SyncService.syncMentions(mContext, SyncService.Direction.FORWARD, true);
    }

    /**
     * Same rate-limit check and self-retry, against the direct messages endpoint; this sync takes
     * no direction argument.
     */
    private void forceDirectMessageSync() {
        Lumber.LOGD(TAG, "Bringing direct messages up to date");
        try {
            Map<String, RateLimitStatus> status = mClient.getTwitterInstance().getRateLimitStatus();
            RateLimitStatus dmStatus = status.get("/direct_messages/sent_and_received");
            if (dmStatus.getRemaining() <= 0) {
                int secondsUntilReset = dmStatus.getSecondsUntilReset() + 5;
                Lumber.LOGW(TAG, "Cannot sync direct messages right now, api limit reached. Unlocking streaming in " + secondsUntilReset + " seconds.");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        forceDirectMessageSync();
                    }
                }, secondsUntilReset * 1000);
                return;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        SyncService.syncDirectMessages(mContext, true);
    }

    /**
     * Replaces the filter from the store. Only tweets handled afterwards see the change; buffered
     * or stored tweets are not filtered again.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventMuteFiltersUpdated event) {
        mFilter = new SyncFilter(mStore.getMuteFilters(mAccount.getId()));
    }

    /**
     * Receiving this event we might need to do many different things. This is specially important
     * if we have just restarted the stream, as we have missed many important events that have
     * maybe missed in the meanwhile. Let's check the state of the timeline.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventHomeTimelineSynced event) {
        if (event.accountId == mAccount.getId()) {
            // While locked, the event is treated as the catch-up result. Otherwise it only becomes
            // a user notification.
            if (mTimelineLocked) { // timeline is locked, waiting to know the state.
                if (event.success) {
                    Lumber.LOGD(TAG, "Timeline is up to date");
                    // forced hometimeline sync has succeeded. Now we have a coherent state for db
                    // and timeline. let's clear our buffers and unlockTimeline
                    synchronized (this) {
                        // The incoming event is cancelled here, and a replacement that also
                        // carries the buffered tweets is posted at the end of the block.
                        mEventBus.cancelEventDelivery(event);
                        // The buffered statuses are stored in one batch before the timeline is
                        // unlocked.
                        mStore.addToHomeTimeline(mAccount.getId(), mPendingStatuses);

                        List<Tweet> newTweets = Lists.emptyList();
                        for (twitter4j.Status s : mPendingStatuses) {
                            newTweets.add(TweetFactory.newTweet(s));
                        }
                        // let's sort and clear duplicates. A sync might result with tweets that
                        // we have already received from the stream.
                        Set<Tweet> uniqueTweets = new HashSet<>();
                        uniqueTweets.addAll(newTweets);
                        uniqueTweets.addAll(event.newTweets);
                        newTweets.clear();
                        newTweets.addAll(uniqueTweets);
                        // The comparator puts larger ids first; for example, ids 10 and 12 end up
                        // as 12, 10.
                        Collections.sort(newTweets, new Comparator<Tweet>() {
                            @Override
                            public int compare(Tweet lhs, Tweet rhs) {
                                return rhs.getId() > lhs.getId() ? 1 : -1;
                            }
                        });
                        // The lock is cleared and the buffer emptied in the same synchronized
                        // block as the store write. handleTimelineTweet uses this monitor too, so
                        // it cannot buffer a status that would then be lost by the clear.
                        mTimelineLocked = false;
                        mPendingStatuses.clear();
                        EventHomeTimelineSynced newEvent = new EventHomeTimelineSynced(mAccount.getId(), newTweets, false);
                        mEventBus.post(newEvent);

                        // we've synced timeline, we're probably up to date with tweetmarker
                        mLastTimelineTweetMarkerSync = new Date().getTime();
                    }
                } else {
                    // forced timeline sync has failed. Unlocking timeline rigth now might result
                    // in weird glitches in the timeline and is not an accetable user event. Let's
                    // just try to re-sync with more luck.
                    forceHomeTimelineSync();
                }
            } else {
                // apparently the stream is still connected and the timeline is in streaming state,
                // our sync is not a case of recovery. Let's just send a notification update to the user.
                mNotificationBus.post(new EventHomeTimelineNotification(event));
            }
        }
    }

    /**
     * Mirrors the home timeline handler: locked means catch-up, unlocked means notification. It
     * does not touch the tweet-marker timer.
     */
    @SuppressWarnings("unused")
    public void onEvent (EventMentionsSynced event) {
        if (event.accountId == mAccount.getId()) {
            if (mMentionsLocked) {
                if (event.success) {
                    Lumber.LOGD(TAG, "Mentions are up to date");
                    synchronized (this) {
                        mEventBus.cancelEventDelivery(event);
                        mStore.addToMentions(mAccount.getId(), mPendingMentions);

                        List<Tweet> newTweets = Lists.emptyList();
                        for (twitter4j.Status s : mPendingMentions) {
                            newTweets.add(TweetFactory.newTweet(s));
                        }

                        Set<Tweet> uniqueTweets = new HashSet<>();
                        uniqueTweets.addAll(newTweets);
                        uniqueTweets.addAll(event.newTweets);
                        newTweets.clear();
                        newTweets.addAll(uniqueTweets);
                        Collections.sort(newTweets, new Comparator<Tweet>() {
                            @Override
                            public int compare(Tweet lhs, Tweet rhs) {
                                return rhs.getId() > lhs.getId() ? 1 : -1;
                            }
                        });

                        // Cleared together with the unlock under the monitor, so handleMention
                        // cannot add a mention that would be dropped.
                        mPendingMentions.clear();
                        mMentionsLocked = false;
                        EventMentionsSynced newEvent = new EventMentionsSynced(mAccount.getId(), newTweets, false);
                        mEventBus.post(newEvent);
                    }
                } else {
                    forceMentionsSync();
                }
            } else {
                mNotificationBus.post(new EventMentionsNotification(event));
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent (EventDirectMessagesSynced event) {
        // Acts only while locked. Events for this account that arrive unlocked, including those
        // posted by onDirectMessage, fall through with no action.
        if (event.accountId == mAccount.getId() && mDirectMessagesLocked) {
            if (event.success) {
                Lumber.LOGD(TAG, "Direct Messages are up to date");
                synchronized (this) {
                    // Unlike the other handlers, the original event is cancelled and then posted
                    // again unchanged, without merging the buffered messages into it.
                    mEventBus.cancelEventDelivery(event);
                    mStore.addToDirectMessages(mAccount.getId(), mPendingDirectMessages);
                    List<it.tallarel.android.fenix.data.twitter.DirectMessage> messages = Lists.emptyList();
                    for (DirectMessage m : mPendingDirectMessages) {
                        if (m.getSenderId() != mAccount.getId()) { // don't notify user about direct messages sent by him/her
                            messages.add(DirectMessageFactory.newDirectMessage(m, mAccount.getId()));
                        }
                    }
                    mPendingDirectMessages.clear();
                    mDirectMessagesLocked = false;

                    mEventBus.post(event); // let the host application know about this event

                    // The notification lists only buffered messages from other senders, not the
                    // messages fetched by the sync. It is posted even when that list is empty.
                    mNotificationBus.post(new EventDirectMessagesNotification(mAccount.getId(), messages));
                }
            } else {
                forceDirectMessageSync();
            }
        }
    }

    @Override
    public void start() {
        Lumber.LOGD(TAG, "Initializing user stream for account @" + mAccount.getScreenName() + " (CONTEXT = " + mContext + ")");
        mStream.user();
    }

    @Override
    public void stop() {
        Lumber.LOGD(TAG, "Shutting down user stream for account @" + mAccount.getScreenName() + " (CONTEXT = " + mContext + ")");
        mStream.clearListeners();
        mIsStopped = true;
        mHandler.getLooper().quit();
        super.stop();
    }

    /**
     * Synchronized on this, so it runs one at a time with the buffer draining in the sync
     * handlers. Muted tweets and duplicate retweets are dropped. Others are either buffered or
     * stored and posted at once, depending on the timeline lock.
     */
    private synchronized void handleTimelineTweet(twitter4j.Status status) {
        if (mFilter.matchesFilters(status)) {
            Lumber.LOGD(TAG, "Filtering timeline status = " + status.getId());
        } else if (status.isRetweet() &&
                mStore.getHomeTimelineRetweet(mAccount.getId(), status.getRetweetedStatus().getId()) != null) {
            Lumber.LOGD(TAG, "Discarding status " + status.getId() + ": it's a duplicate retweet of the tweet = " + status.getRetweetedStatus().getId());
        } else {
            if (mTimelineLocked) {
                Lumber.LOGD(TAG, "Pending status = " + status.getId());
                mPendingStatuses.add(status);
            } else {
                Lumber.LOGD(TAG, "New status = " + status.getId());
                mStore.addToHomeTimeline(mAccount.getId(), status);
                List<Tweet> result = Lists.emptyList();
                Tweet tweet = TweetFactory.newTweet(status);
                result.add(tweet);
                mEventBus.post(new EventHomeTimelineSynced(mAccount.getId(), result, false));

                // A separate notification is posted when the author is marked as a favorite user
                // for this account.
                if (mStore.favoriteUsers().isFavorite(mAccount.getId(), tweet.getUser().getId())) {
                    mNotificationBus.post(new EventFavoriteUsersNotification(mAccount));
                }

                // let's periodically check if we need to force a tweetmarker refresh.
                long now = new Date().getTime();
                // With the timer at 0 after construction, the first unlocked tweet always triggers
                // a fetch. The next one comes only after more than 240000 ms have passed.
                if ((now - mLastTimelineTweetMarkerSync) > TWEET_MARKER_INTERVAL) {
                    Lumber.LOGD(TAG, "Force TweetMarker refresh while streaming.");
                    FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobFetchTimelineLastRead(mAccount));
                    mLastTimelineTweetMarkerSync = now;
                }

                if ((now - mLastTimeForceTrim) > FORCE_TRIM_INTERVAL) {
                    Lumber.LOGD(TAG, "Force DB trim while streaming.");
                    mStore.trim(mAccount.getId());
                    mLastTimeForceTrim = now;
                }

                // The preference is read for each tweet, so a change takes effect without
                // restarting the stream.
                if(preCacheImages()) {
                    FenixApp.getInstance().getNetworkJobManager().addJob(new ImageCacheJob(tweet));
                }
            }
            // Hashtags are saved for both buffered and directly stored tweets, but not for
            // filtered or duplicate ones.
            if (status != null && status.getHashtagEntities() != null) {
                for (HashtagEntity e : status.getHashtagEntities()) {
                    mStore.addHashtag(e.getText());
                }
            }
        }
    }

    /**
     * Synchronized on this like handleTimelineTweet. It drops mentions from blocked authors and
     * duplicate retweets in the mentions store, applies no mute filter, and buffers or stores
     * according to mMentionsLocked.
     */
    private synchronized void handleMention(twitter4j.Status status) {
        if (mStore.blockedUsers().isBlocked(mAccount.getId(), status.getUser().getId())) {
            Lumber.LOGD(TAG, "Discarding mention " + status.getId() + " from a blocked user");
        } else if (status.isRetweet() &&
                mStore.getMentionsRetweet(mAccount.getId(), status.getRetweetedStatus().getId()) != null) {
            Lumber.LOGD(TAG, "Discarding mention " + status.getId() + ": it's a duplicate retweet of the tweet = " + status.getRetweetedStatus().getId());
        } else {
            if (mMentionsLocked) {
                Lumber.LOGD(TAG, "Pending mention = " + status.getId());
                mPendingMentions.add(status);
            } else {
                Lumber.LOGD(TAG, "New mention = " + status.getId());
                mStore.addToMentions(mAccount.getId(), status);

                List<Tweet> result = Lists.emptyList();
                result.add(TweetFactory.newTweet(status));

                mEventBus.post(new EventMentionsSynced(mAccount.getId(), result, false));
            }
        }
    }

    /**
     * Returns true when the stored preference is "2", or when it is "1" and Util.isOnWifi reports
     * Wi-Fi. Any other value returns false.
     */
    private boolean preCacheImages() {
        String key = mContext.getString(R.string.pref_key_precache_images);
        String defaultValue = mContext.getString(R.string.pref_default_precache_images);
        String cache = mPrefs.getString(key, defaultValue);
        return "2".equals(cache) || ("1".equals(cache) && Util.isOnWifi(mContext));
    }

}
