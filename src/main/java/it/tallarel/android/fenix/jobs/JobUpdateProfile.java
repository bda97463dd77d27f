/*
 * Sends new profile fields for the current account to Twitter and converts the returned user with
 * UserFactory. The result is written to the current account's record, and then two events are
 * posted: the updated profile and an account-synced notice. Every failed attempt is logged to
 * Crashlytics before the base class decides whether to retry. Cancellation posts a failure profile
 * event.
 */
package it.tallarel.android.fenix.jobs;

import com.crashlytics.android.Crashlytics;
import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.factory.UserFactory;
import it.tallarel.android.fenix.events.EventProfileUpdated;
import it.tallarel.android.fenix.events.sync.EventAccountDataSynced;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobUpdateProfile extends VolatileTwitterJob {
    private String mName;
    private String mDescription;
    private String mLocation;
    private String mWebsite;

    public JobUpdateProfile(String name, String desc, String location, String website) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mName = name;
        mDescription = desc;
        mLocation = location;
        mWebsite = website;
    }

    @Override
    public void onRun() throws Throwable {
        // The update call already returns the new user, so no second fetch is needed.
        User newData = UserFactory.newUser(TwitterClient.get().updateProfile(mName, mDescription, mLocation, mWebsite));

        // Update current account DB record
        DataStore ds = DataStore.get();
        // The store is updated before the events, so listeners that reload the account see the new
        // fields.
        ds.updateAccount(ds.getCurrentAccount().getId(), newData);

        // Update UI
        postEvent(new EventProfileUpdated(newData));
        postEvent(new EventAccountDataSynced(ds.getCurrentAccount().getId()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Logs every failed attempt, including attempts the base class will retry.
        Crashlytics.logException(throwable);

        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        postEvent(new EventProfileUpdated(false));
    }
}
