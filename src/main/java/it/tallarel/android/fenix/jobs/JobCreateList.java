/*
 * Creates a Twitter list for the current account, stores the result locally and announces it.
 * onRun calls TwitterClient.createList, converts the returned twitter4j list with UserListFactory
 * under the current account ID, adds it to DataStore, and posts EventUserListCreated. A throwable
 * is never retried, so a failure ends in onCancel, which posts EventUserListCreated(false).
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.factory.UserListFactory;
import it.tallarel.android.fenix.events.EventUserListCreated;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;

import twitter4j.UserList;

public class JobCreateList extends VolatileTwitterJob {

    private String mName;
    private String mDesc;
    private boolean mIsPublic;

    public JobCreateList(String name, String desc, boolean isPublic) {
        super(new Params(PRIORITY).requireNetwork());
        mName = name;
        mDesc = desc;
        mIsPublic = isPublic;
    }

    @Override
    public void onRun() throws Throwable {
        // The remote list is created first, so nothing is stored locally unless this call returns
        // without throwing.
        UserList userListTwitter = TwitterClient.get().createList(mName, mDesc, mIsPublic);
        long accountId = DataStore.get().getCurrentAccount().getId();
        // Fully qualified because twitter4j.UserList is already imported under the short name.
        it.tallarel.android.fenix.data.twitter.UserList userList = UserListFactory.newUserList(accountId, userListTwitter);
        DataStore.get().addUserList(accountId, userList);
        EventBus.getDefault().post(new EventUserListCreated());
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The false argument lets subscribers tell a cancelled creation from the success event
        // posted by onRun.
        EventBus.getDefault().post(new EventUserListCreated(false));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

}
