/*
 * Sends one direct message from an account to a recipient through a job that needs the network and
 * is kept by the queue. When the queue accepts the job it announces that the message is queued.
 * After a successful send it stores the message and posts it as an event. A failure with one
 * specific Twitter error saves a readable reason, and onCancel later sends that reason in a
 * failure event when the queue gives up on the job.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.factory.DirectMessageFactory;
import it.tallarel.android.fenix.events.EventDirectMessagePosted;
import it.tallarel.android.fenix.events.EventDirectMessageQueued;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

import twitter4j.DirectMessage;
import twitter4j.TwitterException;

public class JobSendDirectMessage extends BaseTwitterJob {
    private long mAccountId;
    private long mRecipientId;
    private String mMessage;
    /**
     * Stays null unless shouldReRunOnThrowable sees the not-following error, and onCancel passes
     * it on unchanged, so a failure event can carry null.
     */
    private String mErrorMessage = null;

    public JobSendDirectMessage(long accountId, long recipientId, String newMessage) {
        // persist() asks the queue to keep this job stored, so it can outlive the process that
        // queued it.
        super(new Params(PRIORITY)
                .requireNetwork()
                .persist());

        mAccountId = accountId;
        mRecipientId = recipientId;
        mMessage = newMessage;
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // Posted as soon as the queue takes the job, before any network work is done.
        EventBus.getDefault().post(new EventDirectMessageQueued());
    }

    @Override
    public void onRun() throws Throwable {
        DirectMessage dm = TwitterClient.get().sendDirectMessage(mRecipientId, mMessage);

        // The message is stored before the event is posted, so listeners that read the store
        // already find it there.
        DataStore.get().addDirectMessage(mAccountId, dm, true);
        EventBus.getDefault().post(new EventDirectMessagePosted(DirectMessageFactory.newDirectMessage(dm, mAccountId)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (throwable instanceof TwitterException) {
            // Only this error code sets mErrorMessage; every other failure leaves the earlier
            // value.
            if (((TwitterException)throwable).getErrorCode() == 150) {
                // User isn't following you
                mErrorMessage = FenixApp.getInstance().getString(R.string.cannot_send_dm_user_not_following);
            }
        }

        // The base class still decides whether to retry; this override only records the reason.
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        EventDirectMessagePosted event = new EventDirectMessagePosted(false, mErrorMessage);
        EventBus.getDefault().post(event);
    }
}
