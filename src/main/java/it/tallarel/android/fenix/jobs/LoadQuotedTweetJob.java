/*
 * Fetches a quoted tweet by id, stores it, and can hand it to a view on that view's Handler
 * thread. A static set shared by all jobs holds the ids whose fetch is still running. In onAdded a
 * job either claims its id or marks itself to read the cache instead of the network. onRun
 * releases a claimed id after storing the tweet, and onCancel releases it after a failure. Every
 * view update first checks that the view still shows the same id, so a view now showing another
 * tweet is left alone.
 */
package it.tallarel.android.fenix.jobs;

import android.os.Handler;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QuotedTweets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import twitter4j.Status;
import twitter4j.Twitter;

public class LoadQuotedTweetJob extends Job {
    /**
     * Ids with a fetch in flight, shared by all instances and by the threads that add and run jobs.
     */
    private static final Set<Long> requests = Collections.synchronizedSet(new HashSet<Long>());
    private static final String TAG = Lumber.makeLogTag(LoadQuotedTweetJob.class);

    private final long mQuotedTweetId;
    /**
     * Null together with mHandler when the one-argument constructor is used; the job then only
     * fills the store.
     */
    private final QuotedTweetView mView;
    private final Handler mHandler;
    private boolean mSkipNetworkRequest = false;

    public LoadQuotedTweetJob(long quotedTweetId, QuotedTweetView targetView, Handler handler) {
        super(new Params(1)
                .requireNetwork()
                .setGroupId("load-quoted-tweet"));

        mQuotedTweetId = quotedTweetId;
        mView = targetView;
        mHandler = handler;
    }

    public LoadQuotedTweetJob(long quotedTweetId) {
        this(quotedTweetId, null, null);
    }

    @Override
    public void onAdded() {
        // The first job for an id claims it, and later jobs for that id skip the network while the
        // claim is held.
        if (requests.contains(mQuotedTweetId)) {
            Lumber.LOGD(TAG, "Quoted tweet already requested, skipping network request for " + mQuotedTweetId);
            mSkipNetworkRequest = true;
        } else {
            requests.add(mQuotedTweetId);
        }
    }

    @Override
    public void onRun() throws Throwable {
        Tweet tweet;

        if (!mSkipNetworkRequest) {
            Twitter t = TwitterClient.get().getTwitterInstance();
            Status status = t.showStatus(mQuotedTweetId);

            DataStore.get().addQuotedTweet(status);
            // Cleared on success here, and on a failed fetch in onCancel.
            requests.remove(mQuotedTweetId);

            tweet = TweetFactory.newTweet(status);
        } else {
            // Returns null when the fetching job has not stored the tweet, and the view then shows
            // an error.
            tweet = QuotedTweets.getCachedTweet(mQuotedTweetId);
        }

        if (mView != null) {
            final Tweet loadedTweet = tweet;

            // mHandler must be non-null whenever a view is given, because the view is only changed
            // on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The id is checked again on the handler thread, so a result for an old tweet
                    // never overwrites a view that has moved on to another one.
                    if (mView.getTweetId() == mQuotedTweetId) {
                        if (loadedTweet != null) {
                            mView.init(loadedTweet);
                        } else {
                            mView.error();
                        }
                    }
                }
            });
        }
    }
    
    @Override
    protected void onCancel() {
        // Only the job that claimed the id releases it, so cancelling a job that skipped the
        // network cannot free a claim the fetching job still holds.
        if (!mSkipNetworkRequest) {
            requests.remove(mQuotedTweetId);
        }
        if (mView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mView.getTweetId() == mQuotedTweetId) {
                        mView.error();
                    }
                }
            });
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any failure cancels the job at once, and onCancel then releases the id so a later job
        // can try the fetch again.
        return false;
    }
}
