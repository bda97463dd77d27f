/*
 * Reports an updated user list, carrying the UserList on success. The boolean form leaves list
 * unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListUpdated extends BaseEvent {

    public UserList list;

    public EventUserListUpdated(UserList list) { 
        super(true);
        this.list = list;
    }

    public EventUserListUpdated(boolean success) { super(success); }
}
