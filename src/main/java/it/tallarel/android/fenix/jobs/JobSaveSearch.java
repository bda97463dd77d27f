/*
 * Creates a saved search on Twitter, stores the returned object in the local DataStore and posts
 * EventSearchSaved(true). A cancelled job posts EventSearchSaved(false).
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventSearchSaved;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobSaveSearch extends VolatileTwitterJob {

    private String mQuery;

    public JobSaveSearch(String query) {
        super(new Params(PRIORITY).requireNetwork());
        mQuery = query;
    }

    @Override
    public void onRun() throws Throwable {
        // The local copy is the object Twitter returns, so it is added only after the remote
        // creation succeeds.
        DataStore.get().addSavedSearch(TwitterClient.get().getTwitterInstance().createSavedSearch(mQuery));
        postEvent(new EventSearchSaved(true));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        postEvent(new EventSearchSaved(false));
    }
}
