/*
 * Sends a new name, description and visibility for an existing list to Twitter. The returned list
 * is converted into the app's own UserList for the current account, stored, and posted. Because
 * shouldReRunOnThrowable returns false, any failure goes straight to onCancel and its failure
 * event, with no retry.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.factory.UserListFactory;
import it.tallarel.android.fenix.events.EventUserListUpdated;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

import twitter4j.UserList;

/**
 * Updates an existing List
 */
public class JobUpdateList extends VolatileTwitterJob {
    private String mName;
    private String mDesc;

    private long mListId;
    private boolean mIsPublic;

    public JobUpdateList(long listId, String name, String description, boolean publicList) {
        super(new Params(PRIORITY)
                .requireNetwork());

        mListId = listId;
        mName = name;
        mDesc = description;
        mIsPublic = publicList;
    }

    @Override
    public void onRun() throws Throwable {
        UserList updatedList = TwitterClient
                .get()
                .updateList(mListId, mName, mDesc, mIsPublic);

        // The current account is read only after the remote call succeeds, and the list is stored
        // under that account.
        final long accountId = DataStore.get().getCurrentAccount().getId();
        // Fully qualified because the short name UserList already refers to the imported twitter4j
        // type.
        final it.tallarel.android.fenix.data.twitter.UserList list = UserListFactory.newUserList(accountId, updatedList);

        // Store the list in the db
        DataStore.get().addUserList(accountId, list);

        // Warn the UI
        EventBus.getDefault().post(new EventUserListUpdated(list));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        EventBus.getDefault().post(new EventUserListUpdated(false));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Every failure, including a short network failure, cancels the job after one attempt.
        return false;
    }
}
