/*
 * Queues a network job that asks the shared client for the list memberships of a user id. It posts
 * them, tagged with that id, in EventFetchedUserListsMembership.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedUserListsMembership;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

/**
 * Fetches the lists a user is a member of.
 */
public class JobFetchUserListsMembership extends VolatileTwitterJob {

    private long mUserId;

    public JobFetchUserListsMembership(long userId) {
        // Membership fetches share one group id, so queued ones run one at a time.
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-user-lists-membership"));
        mUserId = userId;
    }

    @Override
    public void onRun() throws Throwable {
        postEvent(new EventFetchedUserListsMembership(mUserId,
                TwitterClient.get().getUserListMemberships(mUserId)));
    }
}
