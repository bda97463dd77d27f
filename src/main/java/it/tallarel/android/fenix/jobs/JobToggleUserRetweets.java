/*
 * Turns retweets from one user on or off for the current account. The friendship setting is first
 * changed on Twitter, then a success event is posted, and then the local no-retweets table is
 * updated. The table update sits inside a catch, so a storage error is only logged and does not
 * fail the job. If the remote call throws, onCancel later posts the same event marked as failed.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.events.EventUserRetweetsUpdated;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.util.Lumber;

import twitter4j.Relationship;
import twitter4j.Twitter;

public class JobToggleUserRetweets extends VolatileTwitterJob {
    private static final String TAG = Lumber.makeLogTag(JobToggleUserRetweets.class);

    private String mUserScreenName;
    private boolean mEnableRetweets;

    public JobToggleUserRetweets(String userScreenName, boolean enableRetweets) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mUserScreenName = userScreenName;
        mEnableRetweets = enableRetweets;
    }

    @Override
    @SuppressWarnings("all")
    public void onRun() throws Throwable {
        Twitter t = TwitterClient.get().getTwitterInstance();
        // The returned Relationship is kept because it supplies the numeric target id that the
        // local table needs, while the job only knows the screen name.
        Relationship r = t.updateFriendship(mUserScreenName, /* Doesn't matter */ false, /* Enable/disable retweets */ mEnableRetweets);

        // Posted before the table changes, so listeners may get it while the table still holds the
        // old state.
        postEvent(new EventUserRetweetsUpdated(mUserScreenName, mEnableRetweets));

        try {
            final DataStore ds = DataStore.get();

            // A missing current account throws here and goes to the catch below, which leaves the
            // table as it was.
            final long currentAccountId = ds.getCurrentAccount().getId();

            if (mEnableRetweets) {
                // We're enabling retweets, so this user shouldn't be in the no retweets table
                ds.noRetweetsUsers().remove(currentAccountId, r.getTargetUserId());
            } else {
                ds.noRetweetsUsers().add(currentAccountId, r.getTargetUserId());
            }
        } catch (Exception e) {
            Lumber.LOGW(TAG, "Cannot update no retweets users table", e);
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        final EventUserRetweetsUpdated e = new EventUserRetweetsUpdated(mUserScreenName, mEnableRetweets);
        // Carries the same user and requested state as the success event, so listeners can tell
        // which toggle failed.
        e.success = false;

        postEvent(e);
    }
}
