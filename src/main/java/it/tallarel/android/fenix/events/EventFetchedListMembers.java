/*
 * Reports one page of members of a list, and keeps the cursor that requests the following page.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.PagedResult;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;

public class EventFetchedListMembers extends BaseUsersEvent {

    public long listId;

    public long nextCursor;

    public EventFetchedListMembers(long listId, PagedResult<User> listMembers) {
        super("", true);
        this.listId = listId;
        users = listMembers;
        // The cursor is read from the page itself, so listMembers must be non-null or construction
        // throws NullPointerException.
        nextCursor = listMembers.getNextCursor();
    }
}
