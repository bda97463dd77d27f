/*
 * Runs a tweet search through the shared Twitter client, drops statuses matched by the current
 * account's mute filters, converts the rest to Tweet objects and posts them in
 * EventSearchTweetsComplete. The tail flag in the event comes from the max id, both on success and
 * on cancel, when an empty result marked as failed is posted.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventSearchTweetsComplete;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.service.SyncFilter;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

import twitter4j.Status;

/**
 * Searches tweets; a positive max id asks for the page older than that tweet (a tail update).
 */
public class JobSearchTweets extends VolatileTwitterJob {

    private String mQuery;
    private long mSinceId;
    private long mMaxId;

    public JobSearchTweets(String query, long sinceId, long maxId) {
        // Searches share one group, so queued ones run one after another.
        super(new Params(PRIORITY).requireNetwork().groupBy("search-tweets"));
        mQuery = query;
        mSinceId = sinceId;
        mMaxId = maxId;
    }

    @Override
    public void onRun() throws Throwable {
        // max_id is inclusive, so a max id of 500 is sent as 499 and the last shown tweet does not
        // come back. Zero or a negative value sends -1.
        List<Status> statuses = TwitterClient.get().searchStatuses(mQuery, mSinceId,
                mMaxId > 0 ? mMaxId - 1 : -1);
        DataStore ds = DataStore.get();
        // Muting is applied to the raw statuses before conversion, using the filters of whichever
        // account is current when the job runs.
        statuses = new SyncFilter(ds.getMuteFilters(ds.getCurrentAccount().getId())).filter(statuses);
        List<Tweet> tweets = Lists.emptyList();
        for (Status s : statuses) {
            tweets.add(TweetFactory.newTweet(s));
        }
        // The second argument is the tail flag: true only when an older page was requested.
        EventSearchTweetsComplete event = new EventSearchTweetsComplete(tweets, mMaxId > 0);
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventSearchTweetsComplete event = new EventSearchTweetsComplete(Lists.<Tweet>emptyList(), mMaxId > 0);
        event.success = false;
        postEvent(event);
    }
}
