/*
 * Reports the lists tied to the user with the given id, always as a successful event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.base.BaseEvent;

import java.util.List;

public class EventFetchedUserListsMembership extends BaseEvent {

    public List<UserList> lists;
    public long userId;

    public EventFetchedUserListsMembership(long userId, List<UserList> lists) {
        super(true);
        this.userId = userId;
        this.lists = lists;
    }
}
