/*
 * Deletes a Twitter list remotely, then from DataStore, then posts EventUserListDeleted.
 * Cancellation posts EventUserListDeleted(false). A throwable is never retried, so a failed remote
 * call leaves the local list in place and ends with the cancel event.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventUserListDeleted;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobDeleteList extends VolatileTwitterJob {

    private long mListId;

    public JobDeleteList(long listId) {
        super(new Params(PRIORITY).requireNetwork());
        mListId = listId;
    }

    @Override
    public void onRun() throws Throwable {
        // The remote delete comes first, so the local list is only removed once Twitter has
        // accepted the deletion.
        TwitterClient.get().deleteList(mListId);
        DataStore.get().deleteUserList(mListId);
        EventBus.getDefault().post(new EventUserListDeleted());
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventBus.getDefault().post(new EventUserListDeleted(false));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

}
