/*
 * Reports only whether deleting a user list succeeded. The no-argument form means success.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListDeleted extends BaseEvent {

    public EventUserListDeleted() {
        super(true);
    }

    public EventUserListDeleted(boolean success) { super(success); }
}
