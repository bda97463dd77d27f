/*
 * Reports a change to list memberships for a user id. The boolean form carries only an outcome,
 * and userId stays 0.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListMembershipsUpdated extends BaseEvent {

    public long userId;

    public EventUserListMembershipsUpdated(long userId) {
        super(true);
        this.userId = userId;
    }

    public EventUserListMembershipsUpdated(boolean success) { super(success); }
}
