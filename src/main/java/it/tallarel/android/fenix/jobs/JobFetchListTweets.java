/*
 * Fetches the tweets of a Twitter list and drops those matched by the current account's mute
 * filters. It converts the rest to Tweet objects and posts an EventFetchedListTweets. A positive
 * maxId marks the result as a tail update.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventFetchedListTweets;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.service.SyncFilter;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

import twitter4j.Status;

public class JobFetchListTweets extends VolatileTwitterJob {

    private long mListId;
    private long mSinceId;
    private long mMaxId;

    public JobFetchListTweets(long listId) {
        // Passes -1 for both bounds, and -1 reaches getListStatus unchanged because it is not
        // positive.
        this(listId, -1, -1);
    }

    public JobFetchListTweets(long listId, long sinceId, long maxId) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-list-tweets"));
        this.mListId = listId;
        this.mSinceId = sinceId;
        this.mMaxId = maxId;
    }

    @Override
    public void onRun() throws Throwable {
        // For example, maxId 900 is sent as 899, so the tweet with ID 900 is not fetched again; 0
        // or negative values pass through as they are.
        List<Status> statuses = TwitterClient.get().getListStatus(mListId, mSinceId, mMaxId > 0 ? mMaxId - 1 : mMaxId); // max_id is inclusive
        DataStore ds = DataStore.get();
        long currentAccountId = ds.getCurrentAccount().getId();
        // The mute filters come from the current account in DataStore.
        SyncFilter syncFilter = new SyncFilter(ds.getMuteFilters(currentAccountId));
        // Filtering happens before conversion, so muted statuses never become Tweet objects.
        statuses = syncFilter.filter(statuses);
        List<Tweet> tweets = Lists.emptyList();
        for (Status s : statuses){
            tweets.add(TweetFactory.newTweet(s));
        }

        // Set only when an upper bound was given, telling subscribers these tweets extend the
        // older end of the list.
        boolean isTailUpdate = mMaxId > 0;
        EventFetchedListTweets event = new EventFetchedListTweets(mListId, tweets, isTailUpdate);
        EventBus.getDefault().post(event);
    }

}
