/*
 * Reports one page of users fetched for a screen name. It is tagged with a UserRequestType, so one
 * event class serves several kinds of user request.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.PagedResult;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;
import it.tallarel.android.fenix.jobs.request.UserRequestType;

public class EventFetchedUsers extends BaseUsersEvent {

    public long nextCursor;
    public UserRequestType type;
    public boolean isTailUpdate;

    public EventFetchedUsers(String userScreenName, PagedResult<User> users, UserRequestType type) {
        super(userScreenName, true);
        this.users = users;
        this.type = type;
        // The cursor is taken from the page. isTailUpdate is not set here and stays false unless
        // assigned later.
        nextCursor = users.getNextCursor();
    }
}
