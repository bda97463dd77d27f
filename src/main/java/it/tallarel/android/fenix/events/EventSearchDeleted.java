/*
 * Reports only whether deleting a search succeeded; it carries no other data.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventSearchDeleted extends BaseEvent {

    public EventSearchDeleted(boolean success) {
        super(success);
    }
}
