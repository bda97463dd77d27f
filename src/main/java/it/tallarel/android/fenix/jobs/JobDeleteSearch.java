/*
 * Removes a saved search from Twitter and then from DataStore. It reports EventSearchDeleted(true)
 * through postEvent on success and EventSearchDeleted(false) on cancellation.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventSearchDeleted;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobDeleteSearch extends VolatileTwitterJob {

    private long mSearchId;

    public JobDeleteSearch(long id) {
        super(new Params(PRIORITY).requireNetwork());
        mSearchId = id;
    }

    @Override
    public void onRun() throws Throwable {
        // Remote first: if this throws, the local saved search stays and only the cancel path can
        // report.
        TwitterClient.get().deleteSavedSearch(mSearchId);
        DataStore.get().deleteSavedSearch(mSearchId);
        postEvent(new EventSearchDeleted(true));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        postEvent(new EventSearchDeleted(false));
    }

}
