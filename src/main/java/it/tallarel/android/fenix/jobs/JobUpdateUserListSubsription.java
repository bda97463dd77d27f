/*
 * Follows or unfollows one list for the given account. The list that Twitter returns is converted
 * into the app's UserList and either added to the store or deleted from it. A success event with
 * that list is then posted, and cancellation posts a failure event.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.data.twitter.factory.UserListFactory;
import it.tallarel.android.fenix.events.EventUserListSubscriptionUpdated;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

/**
 * Updates the subscription to the given list
 *
 */
public class JobUpdateUserListSubsription extends VolatileTwitterJob {
    private long mAccountId;
    private long mListId;
    private boolean mFollow;

    public JobUpdateUserListSubsription(long accountId, long listId, boolean follow) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mAccountId = accountId;
        mListId = listId;
        mFollow = follow;
    }

    @Override
    public void onRun() throws Throwable {
        UserList updatedList;

        if (mFollow) {
            // When following, the converted list is saved under mAccountId, so it shows up among
            // that account's lists.
            updatedList = UserListFactory.newUserList(mAccountId, TwitterClient.get().followUserList(mListId));

            // Store the list in the db
            DataStore.get().addUserList(mAccountId, updatedList);
        } else {
            // When unfollowing, the list is still converted from the response, so the event can
            // carry it even though it is removed from the store.
            updatedList = UserListFactory.newUserList(mAccountId, TwitterClient.get().unfollowUserList(mListId));
            // Remove it from the db
            DataStore.get().deleteUserList(mListId);
        }

        // Warn the UI
        EventBus.getDefault().post(new EventUserListSubscriptionUpdated(updatedList));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventBus.getDefault().post(new EventUserListSubscriptionUpdated(false));
    }
}
