package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.events.EventFetchedUserBlockStatus;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

/**
 * Reads the block status from the account's blocked-users table, which the block job and the user
 * data sync keep up to date.
 */
public class JobFetchUserBlockStatus extends VolatileTwitterJob {

    private long mAccountId;
    private long mUserId;

    public JobFetchUserBlockStatus(long accountId, long userId) {
        // Block-status reads share a group, so they run one at a time in order. No network is
        // required, since only the local table is read.
        super(new Params(PRIORITY).groupBy("fetch-block-status"));
        mAccountId = accountId;
        mUserId = userId;
    }

    @Override
    public void onRun() throws Throwable {
        // The event carries the user id so a listener can tell which user the answer is for.
        postEvent(new EventFetchedUserBlockStatus(mUserId,
                DataStore.get().blockedUsers().isBlocked(mAccountId, mUserId)));
    }
}
