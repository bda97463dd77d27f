/*
 * Fetches one page of a list's members starting at the given cursor. It posts an
 * EventFetchedListMembers with the list ID straight to the default EventBus. These jobs share the
 * "fetch-list-members" group, so they run one at a time.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedListMembers;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchListMembers extends VolatileTwitterJob {

    private long mListId;
    private long mRequestCursor;

    public JobFetchListMembers(long listId, long requestCursor) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-list-members"));
        mListId = listId;
        mRequestCursor = requestCursor;
    }

    @Override
    public void onRun() throws Throwable {
        EventFetchedListMembers event
                = new EventFetchedListMembers(mListId, TwitterClient.get().getListMembers(mListId, mRequestCursor));
        EventBus.getDefault().post(event);
    }

}
