/*
 * Reports a successful fetch of category members and stores them in the users list inherited from
 * BaseUsersEvent.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;

import java.util.List;

public class EventFetchedCategoryMembers extends BaseUsersEvent {

    public EventFetchedCategoryMembers(List<User> listMembers) {
        super("", true);
        users = listMembers;
    }
}
