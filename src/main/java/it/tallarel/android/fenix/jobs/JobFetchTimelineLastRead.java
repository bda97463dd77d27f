/*
 * Syncs the home timeline's last-read position from the TweetMarker returned by TwitterClient. The
 * marker is adopted only when its version is greater than the version stored in Prefs for the
 * account. In that case the job writes the marker ID to DataStore, posts
 * EventTimelineLastReadSync, and saves the new version, so the same marker is not applied twice.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.EventTimelineLastReadSync;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.service.TweetMarker;
import it.tallarel.android.fenix.util.Lumber;

public class JobFetchTimelineLastRead extends VolatileTwitterJob {

    private static final String TAG = Lumber.makeLogTag(JobFetchTimelineLastRead.class);
    private Account mAccount;

    public JobFetchTimelineLastRead(Account account) {
        super(new Params(PRIORITY).requireNetwork());
        this.mAccount = account;
    }

    @Override
    public void onRun() throws Throwable {
        TweetMarker marker = TwitterClient.get().getTimelineLastRead();
        if (marker != null) {
            Lumber.LOGD(TAG, "Got last read for timeline, username=" + mAccount.getScreenName() + ", lastread=" + marker.getId() + ", version = " + marker.getVersion());
            Prefs prefs = Prefs.get(FenixApp.getInstance());
            // Only consider new version if it has been modified by someone else (i.e. client) and not us
            if (marker.getVersion() > prefs.getTweetMarkerTimelineVersion(mAccount.getId())){
                Lumber.LOGD(TAG, "TweetMarker has been updated since last time we read/write it, use it!");
                DataStore.get().setTimelineLastRead(mAccount.getId(), marker.getId());
                postEvent(new EventTimelineLastReadSync(mAccount.getId()));
                // The version is saved last, so if the DataStore write throws, the version stays
                // old and the next run applies the marker again.
                prefs.setTweetMarkerTimelineVersion(mAccount.getId(), marker.getVersion());
            } else {
                Lumber.LOGD(TAG, "TweetMarker has NOT been updated by others!");
            }
        }
    }

}
