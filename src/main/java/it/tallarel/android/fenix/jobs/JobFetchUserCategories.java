/*
 * Fetches the suggested-user categories once the network is up and posts them in
 * EventFetchedUserCategories. A cancelled job posts the same event built with false.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedUserCategories;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

/**
 * Fetches the suggested-user categories (users/suggestions).
 */
public class JobFetchUserCategories extends BaseTwitterJob {

    public JobFetchUserCategories() {
        super(new Params(PRIORITY).requireNetwork());
    }

    @Override
    public void onRun() throws Throwable {
        postEvent(new EventFetchedUserCategories(TwitterClient.get().getUserCategories()));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // Subscribers hear back either way: this event built with false stands for a fetch that
        // gave up.
        postEvent(new EventFetchedUserCategories(false));
    }
}
