/*
 * Reports only whether creating a user list succeeded. The no-argument form means success.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListCreated extends BaseEvent {

    public EventUserListCreated() {
        super(true);
    }

    public EventUserListCreated(boolean success) { super(success); }
}
