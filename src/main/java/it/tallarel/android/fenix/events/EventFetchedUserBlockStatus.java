/*
 * Reports whether the user with the given id is blocked, always as a successful event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventFetchedUserBlockStatus extends BaseEvent {

    public boolean isBlocked;
    public long userId;

    public EventFetchedUserBlockStatus(long userId, boolean isBlocked) {
        super(true);
        this.userId = userId;
        this.isBlocked = isBlocked;
    }
}
