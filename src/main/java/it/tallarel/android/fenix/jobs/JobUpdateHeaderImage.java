/*
 * Uploads a new header image from a Uri for the current account. It then reloads that account's
 * user from Twitter, saves it in the store, and posts a profile event and an account-sync event.
 * Cancellation posts a failure profile event.
 */
package it.tallarel.android.fenix.jobs;

import android.net.Uri;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventProfileUpdated;
import it.tallarel.android.fenix.events.sync.EventAccountDataSynced;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

public class JobUpdateHeaderImage extends VolatileTwitterJob {
    private static final float MAX_IMAGE_SIZE = 800.0f;

    private Uri mImageUri;

    public JobUpdateHeaderImage(Uri imageUri) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mImageUri = imageUri;
    }

    @Override
    public void onRun() throws Throwable {
        // The upload has finished before the user is fetched, so the reloaded user already carries
        // the new header.
        TwitterClient.get().updateHeaderImage(mImageUri);

        // update DB
        DataStore ds = DataStore.get();
        long accountId = ds.getCurrentAccount().getId();
        // The account id is used as the user id, which fetches the signed-in user's own profile.
        User user = TwitterClient.get().getUser(accountId);

        // The record is saved before both events, so listeners that read the store see the new
        // data.
        ds.updateAccount(accountId, user);

        // update UI
        postEvent(new EventProfileUpdated(user));
        postEvent(new EventAccountDataSynced(accountId));
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        postEvent(new EventProfileUpdated(false));
    }
}
