/*
 * Reports a successful block-status change for a user id. wasBlocked holds the value the caller
 * supplied.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserBlockStatusUpdated extends BaseEvent {

    public boolean wasBlocked;
    public long userId;

    public EventUserBlockStatusUpdated(long userId, boolean wasBlocked) {
        super(true);
        this.userId = userId;
        this.wasBlocked = wasBlocked;
    }
}
