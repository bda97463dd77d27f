/*
 * Reports a changed list subscription, carrying the affected UserList on success. The boolean form
 * leaves list unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListSubscriptionUpdated extends BaseEvent {

    public UserList list;

    public EventUserListSubscriptionUpdated(UserList list) {
        super(true);
        this.list = list;
    }

    public EventUserListSubscriptionUpdated(boolean success) { super(success); }
}
