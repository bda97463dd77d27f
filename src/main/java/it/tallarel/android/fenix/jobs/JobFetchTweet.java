/*
 * Queued job that loads one tweet by id and posts it in an EventFetchedTweet.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedTweet;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchTweet extends VolatileTwitterJob {

    private long mTweetId;

    public JobFetchTweet(long tweetId) {
        // Jobs in the "fetch-tweet" group run one at a time.
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-tweet"));
        mTweetId = tweetId;
    }

    @Override
    public void onRun() throws Throwable {
        // Success only: subscribers read event.tweet before success, so a failure posts nothing.
        postEvent(new EventFetchedTweet(TwitterClient.get().getTweet(mTweetId)));
    }
}
