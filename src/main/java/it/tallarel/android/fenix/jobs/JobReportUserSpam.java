/*
 * Reports a user, by screen name, as spam through the shared Twitter client, then posts
 * EventUserReportedForSpam with that screen name.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventUserReportedForSpam;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobReportUserSpam extends VolatileTwitterJob {

    private String mUserScreenName;

    public JobReportUserSpam(String userScreenName) {
        super(new Params(PRIORITY).requireNetwork());
        mUserScreenName = userScreenName;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient.get().reportSpam(mUserScreenName);
        // The event follows the call, so it is posted only when reportSpam returns without
        // throwing.
        postEvent(new EventUserReportedForSpam(mUserScreenName));
    }
}
