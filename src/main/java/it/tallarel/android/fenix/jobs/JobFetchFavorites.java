/*
 * Fetches a page of the account's favorites between sinceId and maxId and posts an
 * EventFetchedFavorites. A positive maxId marks the result as a tail update, and the cancel event
 * carries the same flag.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventFetchedFavorites;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

import java.util.List;

public class JobFetchFavorites extends VolatileTwitterJob {

    private static final String GROUP_ID = "fetch-user-favorites";
    private long mSinceId;
    private long mMaxId;

    public JobFetchFavorites(long sinceId, long maxId) {
        super(new Params(PRIORITY).requireNetwork().groupBy(GROUP_ID));
        this.mSinceId = sinceId;
        this.mMaxId = maxId;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient tc = TwitterClient.get();
        // Subtracting one excludes the tweet with ID maxId itself. For example, maxId 500 requests
        // up to 499; a maxId of 0 or less becomes -1.
        List<Tweet> tweets = tc.getFavorites(mSinceId, mMaxId > 0 ? mMaxId - 1 : -1);
        EventFetchedFavorites eventFetchedFavorites = new EventFetchedFavorites(tweets);
        // True only when maxId > 0, so a fetch with no upper bound is never a tail update.
        eventFetchedFavorites.isTailUpdate = mMaxId > 0;
        postEvent(eventFetchedFavorites);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventFetchedFavorites eventFetchedFavorites = new EventFetchedFavorites(false);
        // The flag is repeated so subscribers know which end of the list failed to load.
        eventFetchedFavorites.isTailUpdate = mMaxId > 0;
        postEvent(eventFetchedFavorites);
    }

}
