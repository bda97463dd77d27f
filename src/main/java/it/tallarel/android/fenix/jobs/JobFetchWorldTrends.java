/*
 * Fetches the worldwide trends once the network is up and posts them in EventFetchedWorldTrends. A
 * cancelled job posts the same event built with false, so subscribers hear back on either outcome.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedWorldTrends;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

public class JobFetchWorldTrends extends BaseTwitterJob {

    public JobFetchWorldTrends() {
        super(new Params(PRIORITY).requireNetwork());
    }

    @Override
    public void onRun() throws Throwable {
        postEvent(new EventFetchedWorldTrends(TwitterClient.get().getWorldTrends()));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        postEvent(new EventFetchedWorldTrends(false));
    }
}
