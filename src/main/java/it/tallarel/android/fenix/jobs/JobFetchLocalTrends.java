/*
 * Fetches trend names and posts them in an EventFetchedLocalTrends. The no-argument constructor
 * passes -1, which selects getLocalTrends; any location of 0 or more uses getTrends(location).
 * Cancellation posts EventFetchedLocalTrends(false).
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedLocalTrends;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

import java.util.List;

public class JobFetchLocalTrends extends BaseTwitterJob {

    private int mLocation;

    public JobFetchLocalTrends() {
        this(-1);
    }

    public JobFetchLocalTrends(int location) {
        super(new Params(PRIORITY).requireNetwork());
        mLocation = location;
    }

    @Override
    public void onRun() throws Throwable {
        // Any value below 0, not just -1, falls through to getLocalTrends.
        List<String> trends = mLocation > -1
                ? TwitterClient.get().getTrends(mLocation) :
                TwitterClient.get().getLocalTrends();
        EventFetchedLocalTrends event = new EventFetchedLocalTrends(trends);
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        postEvent(new EventFetchedLocalTrends(false));
    }

}
