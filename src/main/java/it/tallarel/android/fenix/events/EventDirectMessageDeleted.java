/*
 * Reports the outcome of deleting a direct message, and carries the deleted message id when it
 * succeeds.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventDirectMessageDeleted extends BaseEvent {

    public long deletedMessageId;

    public EventDirectMessageDeleted(long deletedMessageId) {
        // Chains to the boolean constructor, so an event built from an id is always marked
        // successful.
        this(true);
        this.deletedMessageId = deletedMessageId;
    }

    public EventDirectMessageDeleted(boolean success) {
        super(success);
    }
}
