/*
 * Fetches the relationship for a screen name through TwitterClient.getUserRelationship. It posts
 * an EventFetchedRelationship carrying that screen name to the default EventBus. Jobs in the
 * "fetch-relationship" group run one at a time.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedRelationship;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchRelationship extends VolatileTwitterJob{

    private String mUserScreenName;

    public JobFetchRelationship(String userScreenName) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-relationship"));
        mUserScreenName = userScreenName;
    }

    @Override
    public void onRun() throws Throwable {
        EventFetchedRelationship event
                = new EventFetchedRelationship(mUserScreenName, TwitterClient.get().getUserRelationship(mUserScreenName));
        EventBus.getDefault().post(event);
    }

}
