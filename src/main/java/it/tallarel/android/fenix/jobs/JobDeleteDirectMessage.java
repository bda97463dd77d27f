/*
 * Deletes one direct message on Twitter, then from DataStore, then posts EventDirectMessageDeleted
 * carrying its ID. On cancellation it posts EventDirectMessageDeleted(false) instead, so
 * subscribers hear about both outcomes.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventDirectMessageDeleted;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobDeleteDirectMessage extends VolatileTwitterJob {

    private long mMessageId;

    public JobDeleteDirectMessage(long messageId) {
        super(new Params(PRIORITY).requireNetwork());
        mMessageId = messageId;
    }

    @Override
    public void onRun() throws Throwable {
        // The remote delete comes first; if it throws, the local copy is kept and no success event
        // is posted.
        TwitterClient.get().deleteDirectMessage(mMessageId);
        DataStore.get().deleteDirectMessage(mMessageId);
        EventBus.getDefault().post(new EventDirectMessageDeleted(mMessageId));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventBus.getDefault().post(new EventDirectMessageDeleted(false));
    }

}
