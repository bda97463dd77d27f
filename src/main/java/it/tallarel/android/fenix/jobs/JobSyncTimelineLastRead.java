/*
 * Keeps one tweet id and sends it to TwitterClient in one call when the network is available. It
 * also sets a job group, which makes the queue run these marker updates one at a time.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

/**
 * Updates the "last read tweet" marker on the Twitter servers.
 *
 */
public class JobSyncTimelineLastRead extends VolatileTwitterJob {
    private long mLastReadId;

    public JobSyncTimelineLastRead(long lastReadTweetId) {
        super(new Params(PRIORITY)
                .requireNetwork()
                .setGroupId("save-timeline-last-read"));

        mLastReadId = lastReadTweetId;
    }
    
    @Override
    public void onRun() throws Throwable {
        TwitterClient.get().saveTimelineLastRead(mLastReadId);
    }

}
