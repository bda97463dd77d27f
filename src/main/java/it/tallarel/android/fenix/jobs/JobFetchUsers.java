/*
 * Runs one cursor-paged followers or followings request for a screen name and posts the page in
 * EventFetchedUsers, tagged with the screen name and the request type. The cursor both selects the
 * page and decides the tail flag. A cancelled job posts an empty page marked as failed.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.PagedResult;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventFetchedUsers;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.jobs.request.UserRequestType;

/**
 * Fetches one page of a user's followers or followings; the first page uses cursor -1.
 */
public class JobFetchUsers extends VolatileTwitterJob {

    private String mUserScreenName;
    private UserRequestType mType;
    private long mCursor;

    public JobFetchUsers(String userScreenName, UserRequestType type, long cursor) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-users"));
        mUserScreenName = userScreenName;
        mType = type;
        mCursor = cursor;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient tc = TwitterClient.get();
        // Any type other than FOLLOWERS reads the followings.
        PagedResult<User> users = mType == UserRequestType.FOLLOWERS
                ? tc.getFollowers(mUserScreenName, mCursor)
                : tc.getFollowing(mUserScreenName, mCursor);
        EventFetchedUsers event = new EventFetchedUsers(mUserScreenName, users, mType);
        // Only a positive cursor marks a tail update: the first page, with cursor -1, gives false,
        // while a later cursor such as 1500 gives true.
        event.isTailUpdate = mCursor > 0;
        postEvent(event);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // A failed page names its own cursor as the next one, so it is asked for again.
        PagedResult<User> none = new PagedResult<User>();
        none.setNextCursor(mCursor);
        EventFetchedUsers event = new EventFetchedUsers(mUserScreenName, none, mType);
        event.success = false;
        event.isTailUpdate = mCursor > 0;
        postEvent(event);
    }
}
