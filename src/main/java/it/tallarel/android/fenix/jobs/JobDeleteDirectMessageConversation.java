/*
 * Deletes a whole direct-message conversation between an account and one user. onRun reads that
 * conversation's messages from DataStore and asks Twitter to delete each one by ID. A message that
 * fails is logged and skipped. The conversation is then removed locally, and
 * EventDirectMessagesSynced is posted for the account.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.util.Lumber;

import java.util.List;

import twitter4j.TwitterException;

public class JobDeleteDirectMessageConversation extends VolatileTwitterJob {

    private static final String TAG = Lumber.makeLogTag(JobDeleteDirectMessageConversation.class);
    private long mAccountId;
    private long mUserId;

    public JobDeleteDirectMessageConversation(long accountId, long userId) {
        super(new Params(PRIORITY).requireNetwork());
        mUserId = userId;
        mAccountId = accountId;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient twc = TwitterClient.get();
        // Only messages already stored in DataStore are deleted remotely.
        List<DirectMessage> messages = DataStore.get().getDirectMessages(mAccountId, mUserId);
        for (DirectMessage m : messages){
            try {
                twc.deleteDirectMessage(m.getId());
            } catch (TwitterException e){
                Lumber.LOGW(TAG, "Cannot remove direct message", e);
            }
        }
        DataStore.get().deleteConversation(mAccountId, mUserId);
        EventBus.getDefault().post(new EventDirectMessagesSynced(mAccountId));
    }

    @Override
    protected void onCancel() {
        // No event is posted here, so subscribers receive nothing when this job is cancelled.
        super.onCancel();
    }

}
