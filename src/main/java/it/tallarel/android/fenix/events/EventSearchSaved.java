/*
 * Reports only whether saving a search succeeded; it carries no data.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventSearchSaved extends BaseEvent {

    public EventSearchSaved(boolean success) {
        super(success);
    }
}
