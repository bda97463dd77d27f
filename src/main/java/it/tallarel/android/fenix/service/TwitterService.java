/*
 * Performs single Twitter actions off the main thread: favoriting, following or unfollowing, and
 * deleting tweets. Static helpers pack the target id and a flag into intent extras, and the worker
 * thread sends them to a private handler by action. Each handler first calls the Twitter client
 * and updates the local DataStore only after that call succeeds. It then reports the outcome
 * through an event on the default EventBus, with success set to false on a TwitterException.
 * Client, store and bus are fetched once in onCreate and shared by every request the service
 * handles.
 */
package it.tallarel.android.fenix.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventRelationshipUpdated;
import it.tallarel.android.fenix.events.EventTweetDeleted;
import it.tallarel.android.fenix.events.EventTweetFavorited;
import it.tallarel.android.fenix.events.EventTwitterAuthFailed;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lumber;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterService extends IntentService {
    private static final String ACTION_FAVORITE_TWEET = "action_favorite_tweet";
    private static final String ACTION_FOLLOW_USER = "action_follow_user";
    private static final String ACTION_UPDATE_STATUS = "action_update_status";
    private static final String ACTION_DELETE_TWEET = "action_delete_tweet";
    private static final String ACTION_RESULT = "action_result";
    private static final String TAG = Lumber.makeLogTag(TwitterService.class);

    private NotificationManager mNotificationManager;
    private EventBus mBus;

    private Twitter mTwitterClient;
    private DataStore mDataStore;

    private boolean mShowNotifications = true;

    public TwitterService() {
        super("TwitterService");
    }

    /**
     * Copies every extra from the bundle into the intent; the keys must match the ones read by the
     * handlers.
     */
    private static void launchIntent(Context c, String action, Bundle extras) {
        Intent i = new Intent(c, TwitterService.class);
        i.setAction(action);
        i.putExtras(extras);
        c.startService(i);
    }

    public static void updateFavorite(Context c, long tweetId, boolean favorite) {
        Bundle args = BundlePacker.get()
                .putLong("id", tweetId)
                .putBoolean("favorite", favorite)
                .pack();
        launchIntent(c, ACTION_FAVORITE_TWEET, args);
    }

    public static void followUser(Context c, long userId) {
        toggleFollowingStatus(c, userId, true);
    }

    public static void unfollowUser(Context c, long userId) {
        toggleFollowingStatus(c, userId, false);
    }

    /**
     * Writes the "id" and "follow" extras that followUser(Bundle) reads back.
     */
    private static void toggleFollowingStatus(Context c, long userId, boolean follow) {
        Intent i = new Intent(c, TwitterService.class);
        i.setAction(ACTION_FOLLOW_USER);
        i.putExtra("id", userId);
        i.putExtra("follow", follow);
        c.startService(i);
    }

    public static void deleteTweet(Context c, Tweet tweet) {
        Intent i = new Intent(c, TwitterService.class);
        i.setAction(ACTION_DELETE_TWEET);
        i.putExtra("id", tweet.getId());
        c.startService(i);
    }

    /**
     * Runs before any intent is handled, so the handlers can use these fields without null checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mTwitterClient = TwitterClient.get().getTwitterInstance();
        mDataStore = DataStore.get();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBus = EventBus.getDefault();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestedAction = intent.getAction();
        Bundle extras = intent.getExtras();

        handleIntent(requestedAction, extras);
    }

    /**
     * Actions that do not match any branch are ignored and post no event.
     */
    private void handleIntent(String requestedAction, Bundle extras) {
        if (ACTION_FAVORITE_TWEET.equals(requestedAction)) {
            favoriteTweet(extras);
        } else if (ACTION_FOLLOW_USER.equals(requestedAction)) {
            followUser(extras);
        } else if (ACTION_UPDATE_STATUS.equals(requestedAction)) {
            // Not implemented
        } else if (ACTION_DELETE_TWEET.equals(requestedAction)) {
            deleteTweet(extras);
        }
    }

    private void deleteTweet(Bundle extras) {
        // A missing id reads as 0.
        long tweetId = extras.getLong("id");
        Lumber.LOGD(TAG, "Deleting tweet with id " + tweetId);
        EventTweetDeleted event = new EventTweetDeleted(tweetId);
        // The tweet is removed locally only after the remote delete succeeds.
        try {
            mTwitterClient.destroyStatus(tweetId);
            mDataStore.deleteTweet(tweetId);
        } catch (TwitterException e) {
            event.success = false;
            Lumber.LOGW(TAG, "Cannot delete tweet with id " + tweetId, e);
            // On an authentication error (401), EventTweetFailed is posted in place of
            // EventTweetDeleted and the handler returns; any other error posts the delete event
            // with success false.
            if (e.getStatusCode() == 401) {
                EventBus.getDefault().post(new EventTwitterAuthFailed());
                return;
            }
        }
        mBus.post(event);
    }

    private void followUser(Bundle extras) {
        long userId = extras.getLong("id");
        boolean follow = extras.getBoolean("follow");

        // Built before the call so it can be marked failed in the catch block and still be posted.
        EventRelationshipUpdated event = new EventRelationshipUpdated(userId, follow);
        try {
            toggleFriendship(userId, follow);
        } catch (TwitterException e) {
            e.printStackTrace();
            event.success = false;
        }

        mBus.post(event);
    }

    private void favoriteTweet(Bundle extras) {
        // With no id the value defaults to -1, and with no flag the request becomes an unfavorite.
        long tweetId = extras.getLong("id", -1);
        boolean fav = extras.getBoolean("favorite", false);
        EventTweetFavorited event = new EventTweetFavorited(tweetId, fav);

        try {
            toggleFavorite(tweetId, fav);
            mDataStore.setFavorite(tweetId, fav);
        } catch (TwitterException e) {
            e.printStackTrace();
            event.success = false;
        }

        mBus.post(event);
    }

    private void toggleFriendship(long userId, boolean follow) throws TwitterException {
        if (follow) {
            // Only a follow stores the returned user for the current account; an unfollow changes
            // nothing locally.
            User user = mTwitterClient.createFriendship(userId);
            mDataStore.addUser(mDataStore.getCurrentAccount().getId(), user);
        } else {
            mTwitterClient.destroyFriendship(userId);
        }
    }

    private void toggleFavorite(long tweetId, boolean favorite) throws TwitterException {
        if (favorite) {
            mTwitterClient.createFavorite(tweetId);
        } else {
            mTwitterClient.destroyFavorite(tweetId);
        }
    }
}
