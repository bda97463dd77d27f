package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventFetchedUserTweets;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.jobs.request.TweetRequestType;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

import twitter4j.Status;

/**
 * Fetches a user's timeline, likes or mentions. A positive max id asks for the page older than
 * that tweet, which the event marks as a tail update.
 */
public class JobFetchUserTweets extends VolatileTwitterJob {

    private String mUserScreenName;
    private TweetRequestType mType;
    private long mSinceId;
    private long mMaxId;

    public JobFetchUserTweets(String userScreenName, TweetRequestType type) {
        // -1 for both ids leaves them unset: the newest page, not a tail update.
        this(userScreenName, type, -1, -1);
    }

    public JobFetchUserTweets(String userScreenName, TweetRequestType type, long sinceId, long maxId) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-user-tweets"));
        mUserScreenName = userScreenName;
        mType = type;
        mSinceId = sinceId;
        mMaxId = maxId;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient tc = TwitterClient.get();
        // max_id is inclusive: step below the last shown tweet so it does not come back.
        long maxId = mMaxId > 0 ? mMaxId - 1 : -1;
        List<Tweet> tweets;
        switch (mType) {
            case FAVORITES:
                tweets = tc.getFavorites(mUserScreenName, mSinceId, maxId);
                break;
            case MENTIONS:
                // Lists.emptyList() must give a list that accepts add, since the converted
                // statuses are added to it.
                tweets = Lists.emptyList();
                // Mentions are a search for "@name", so they come back as Statuses and are turned
                // into Tweets one by one.
                for (Status s : tc.searchStatuses("@" + mUserScreenName, mSinceId, maxId)) {
                    tweets.add(TweetFactory.newTweet(s));
                }
                break;
            // Any other type reads the user timeline.
            default:
                tweets = tc.getUserTimeline(mUserScreenName, mSinceId, maxId);
        }
        EventFetchedUserTweets event = new EventFetchedUserTweets(mUserScreenName);
        event.tweets = tweets;
        event.type = mType;
        // Tail only when a max id was given. For example, mMaxId 500 sends max_id 499 and marks
        // the page as older tweets.
        event.isTailUpdate = mMaxId > 0;
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // A failure carries no tweets, with the same type and head or tail flag as the request.
        EventFetchedUserTweets event = new EventFetchedUserTweets(mUserScreenName);
        event.success = false;
        event.tweets = Lists.emptyList();
        event.type = mType;
        event.isTailUpdate = mMaxId > 0;
        postEvent(event);
    }
}
