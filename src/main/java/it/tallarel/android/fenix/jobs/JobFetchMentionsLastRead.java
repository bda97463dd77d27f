/*
 * Reads the mentions last-read marker from TwitterClient.getMentionsLastRead. When a marker
 * exists, it stores the marker's ID as the account's mentions last-read in DataStore and posts
 * EventMentionsLastReadSync. A null marker changes nothing and posts nothing.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.events.EventMentionsLastReadSync;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.service.TweetMarker;
import it.tallarel.android.fenix.util.Lumber;

public class JobFetchMentionsLastRead extends VolatileTwitterJob {

    private static final String TAG = Lumber.makeLogTag(JobFetchMentionsLastRead.class);
    private Account mAccount;

    public JobFetchMentionsLastRead(Account account) {
        super(new Params(PRIORITY).requireNetwork());
        this.mAccount = account;
    }

    @Override
    public void onRun() throws Throwable {
        TweetMarker marker = TwitterClient.get().getMentionsLastRead();
        if (marker != null) {
            Lumber.LOGD(TAG, "Got last read for mentions, username=" + mAccount.getScreenName() + ", lastread=" + marker.getId());
            // There is no version check: any marker returned overwrites the stored mentions
            // position.
            DataStore.get().setMentionsLastRead(mAccount.getId(), marker.getId(), true);
            // Posted after the store write, so subscribers reading DataStore see the new value.
            postEvent(new EventMentionsLastReadSync(mAccount.getId()));
        }
    }
}
