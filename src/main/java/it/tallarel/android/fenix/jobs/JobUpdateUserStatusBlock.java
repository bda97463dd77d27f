/*
 * Blocks or unblocks one user on Twitter for the given account, mirrors the change in the store's
 * blocked-users table, and posts the user id with the new state. Only success posts an event here,
 * and failure handling is left to BaseTwitterJob.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventUserBlockStatusUpdated;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

/**
 * Blocks or unblocks the given user.
 *
 */
public class JobUpdateUserStatusBlock extends BaseTwitterJob {
    private boolean mBlock;
    private long mUserId;
    private long mAccountId;

    public JobUpdateUserStatusBlock(boolean block, long accountId, long userId) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mBlock = block;
        mUserId = userId;
        mAccountId = accountId;
    }
    
    @Override
    public void onRun() throws Throwable {
        if (mBlock) {
            TwitterClient.get().blockUser(mUserId);
            // The table changes only after the remote call returns, so a failed call leaves the
            // local state unchanged.
            DataStore.get().blockedUsers().add(mAccountId, mUserId);
        } else {
            TwitterClient.get().unblockUser(mUserId);
            // Unblocking removes the pair for this account only, so the same user can stay blocked
            // for other accounts.
            DataStore.get().blockedUsers().remove(mAccountId, mUserId);
        }

        EventBus.getDefault().post(new EventUserBlockStatusUpdated(mUserId, mBlock));
    }

}
