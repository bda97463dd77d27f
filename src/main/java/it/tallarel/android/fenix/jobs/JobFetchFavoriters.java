/*
 * Loads the users who favorited a tweet. FavoriterUtils supplies their IDs, a single twitter4j
 * lookupUsers call resolves them, and each result is converted with UserFactory. The list is then
 * posted in an EventFetchedFavoriters with the tweet ID. Cancellation posts
 * EventFetchedFavoriters(tweetId, false).
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.factory.UserFactory;
import it.tallarel.android.fenix.events.EventFetchedFavoriters;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.util.FavoriterUtils;

import java.util.ArrayList;
import java.util.List;

public class JobFetchFavoriters extends VolatileTwitterJob {

    private long mTweetId;

    public JobFetchFavoriters(long tweetId) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-favoriters"));
        mTweetId = tweetId;
    }

    @Override
    public void onRun() throws Throwable {
        long[] ids = FavoriterUtils.getFavoritersIds(mTweetId);
        List<User> usersList = new ArrayList<User>();
        // Users are added in the order lookupUsers returns them, not necessarily the order of ids.
        for (twitter4j.User u : TwitterClient.get().getTwitterInstance().lookupUsers(ids)){
            usersList.add(UserFactory.newUser(u));
        }
        // The tweet ID travels with the users so subscribers can match the result to the tweet
        // they asked about.
        EventFetchedFavoriters event = new EventFetchedFavoriters(mTweetId, usersList);
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventFetchedFavoriters eventFetchedFavoriters = new EventFetchedFavoriters(mTweetId, false);
        postEvent(eventFetchedFavoriters);
    }
}
