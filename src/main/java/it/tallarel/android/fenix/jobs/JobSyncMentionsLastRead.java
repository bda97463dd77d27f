/*
 * Keeps one tweet id from construction until onRun, which hands it to TwitterClient in a single
 * call once the network is available; it touches no local store and posts no events.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

/**
 * Updates the "last read mention" marker on the Twitter servers.
 *
 */
public class JobSyncMentionsLastRead extends VolatileTwitterJob {
    private long mLastReadId;

    public JobSyncMentionsLastRead(long lastReadTweetId) {
        super(new Params(PRIORITY).requireNetwork());
        mLastReadId = lastReadTweetId;
    }
    
    @Override
    public void onRun() throws Throwable {
        TwitterClient.get().saveMentionsLastRead(mLastReadId);
    }

}
