/*
 * Queued job that loads a user by screen name and posts it in an EventFetchedUser.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedUser;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchUser extends VolatileTwitterJob {

    private String mUserScreenName;

    public JobFetchUser(String userScreenName) {
        // Jobs in the "fetch-user" group run one at a time.
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-user"));
        mUserScreenName = userScreenName;
    }

    @Override
    public void onRun() throws Throwable {
        // Success only: subscribers read event.user, so a failure posts nothing.
        postEvent(new EventFetchedUser(TwitterClient.get().getUser(mUserScreenName)));
    }
}
