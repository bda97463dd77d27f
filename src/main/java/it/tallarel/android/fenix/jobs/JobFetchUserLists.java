/*
 * Looks up the lists of a user by screen name once the network is available. It posts them, tagged
 * with that screen name, in EventFetchedUserLists, so a listener can match the result to the user
 * it asked about.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedUserLists;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchUserLists extends VolatileTwitterJob {

    private String mUserScreenName;

    public JobFetchUserLists(String userScreenName) {
        // Jobs in the fetch-user-lists group run one after another.
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-user-lists"));
        mUserScreenName = userScreenName;
    }

    @Override
    public void onRun() throws Throwable {
        postEvent(new EventFetchedUserLists(mUserScreenName,
                TwitterClient.get().getUserLists(mUserScreenName)));
    }
}
