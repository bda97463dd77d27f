/*
 * Reports the user lists fetched for the account named by screen name, passing success true to
 * BaseUserEvent.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.base.BaseUserEvent;

import java.util.List;

public class EventFetchedUserLists extends BaseUserEvent {

    public List<UserList> lists;

    public EventFetchedUserLists(String userScreenName, List<UserList> lists) {
        super(userScreenName, true);
        this.lists = lists;
    }
}
