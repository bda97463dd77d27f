/*
 * Fetches the members for a category slug through TwitterClient.getCategoryMembers and passes them
 * to postEvent inside an EventFetchedCategoryMembers.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventFetchedCategoryMembers;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobFetchCategoryMembers extends VolatileTwitterJob {

    private String mSlug;

    public JobFetchCategoryMembers(String slug) {
        // The group is named after this class, so these fetches run one at a time in the job
        // queue.
        super(new Params(PRIORITY).requireNetwork().groupBy(JobFetchCategoryMembers.class.getName()));
        mSlug = slug;
    }

    @Override
    public void onRun() throws Throwable {
        EventFetchedCategoryMembers eventFetchedCategoryMembers
                = new EventFetchedCategoryMembers(TwitterClient.get().getCategoryMembers(mSlug));
        postEvent(eventFetchedCategoryMembers);
    }

}
