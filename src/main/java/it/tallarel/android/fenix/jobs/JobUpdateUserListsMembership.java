/*
 * Makes one user's list memberships match a wanted set of list ids. It adds the user to each list
 * found only in the new set, then removes the user from each list found only in the current set.
 * If a call throws partway, the calls already made stay in effect and onCancel posts a failure
 * event. On success the user id is posted.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventUserListMembershipsUpdated;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

import java.util.List;

/**
 * Adds the user to, or removes them from, lists so their memberships match the new ones.
 *
 */
public class JobUpdateUserListsMembership extends VolatileTwitterJob {
    private long mUserId;
    private List<Long> mCurrentMemberships;
    private List<Long> mNewMemberships;

    public JobUpdateUserListsMembership(long userId, List<Long> currentMemberships, List<Long> newMemberships) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mUserId = userId;
        mCurrentMemberships = currentMemberships;
        mNewMemberships = newMemberships;
    }

    @Override
    @SuppressWarnings("all")
    public void onRun() throws Throwable {
        TwitterClient t = TwitterClient.get();

        // All adds run before any removes. For example, current [1,2] and new [2,3] adds the user
        // to list 3, removes them from list 1, and leaves list 2 alone.
        for (long newMembership : mNewMemberships) {
            // contains on a List scans the whole list, so the two loops cost about the product of
            // both sizes. A duplicate id in the new list causes two add calls.
            if (!mCurrentMemberships.contains(newMembership)) {
                t.addUserToList(newMembership, mUserId);
            }
        }

        for (long oldMembership : mCurrentMemberships) {
            if (!mNewMemberships.contains(oldMembership)) {
                t.removeUserFromList(oldMembership, mUserId);
            }
        }

        // XXX map new lists into UserList objects?
        postEvent(new EventUserListMembershipsUpdated(mUserId));
    }

    @Override
    protected void onCancel() {
        // The failure event carries no user id.
        postEvent(new EventUserListMembershipsUpdated(false));
    }
}
