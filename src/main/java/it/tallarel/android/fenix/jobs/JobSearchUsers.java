/*
 * Searches users matching a query and posts them in EventSearchUsersComplete. A cancelled job
 * posts an empty list with success set to false.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventSearchUsersComplete;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.util.Lists;

public class JobSearchUsers extends VolatileTwitterJob {

    private String mQuery;

    public JobSearchUsers(String query) {
        // Queued user searches share one group and run one after another.
        super(new Params(PRIORITY).requireNetwork().groupBy("search-users"));
        mQuery = query;
    }

    @Override
    public void onRun() throws Throwable {
        // Passes 1 as the second argument, so each job makes a single search call.
        EventSearchUsersComplete event = new EventSearchUsersComplete(TwitterClient.get().searchUser(mQuery, 1));
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventSearchUsersComplete event = new EventSearchUsersComplete(Lists.<User>emptyList());
        event.success = false;
        postEvent(event);
    }
}
