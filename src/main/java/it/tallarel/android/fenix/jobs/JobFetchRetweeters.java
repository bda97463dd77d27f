/*
 * Fetches one page of users who retweeted a tweet, starting at the request cursor, and posts an
 * EventFetchedRetweeters keyed by tweet ID. Cancellation posts EventFetchedRetweeters(tweetId,
 * false). Jobs in the "fetch-retweeters" group run one at a time.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedRetweeters;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchRetweeters extends VolatileTwitterJob{

    private long mTweetId;
    private long mRequestCursor;

    public JobFetchRetweeters(long tweetId, long requestCursor) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-retweeters"));
        this.mTweetId = tweetId;
        mRequestCursor = requestCursor;
    }

    @Override
    public void onRun() throws Throwable {
        // The cursor selects the page, so callers page through retweeters by queuing one job per
        // cursor.
        EventFetchedRetweeters event = new EventFetchedRetweeters(mTweetId, TwitterClient.get().getRetweeters(mTweetId, mRequestCursor));
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventFetchedRetweeters eventFetchedRetweeters = new EventFetchedRetweeters(mTweetId, false);
        postEvent(eventFetchedRetweeters);
    }
}
