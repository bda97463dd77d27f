/*
 * Reports the outcome of posting a direct message: either the posted DirectMessage, or a success
 * flag with an error text.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventDirectMessagePosted extends BaseEvent {

    public DirectMessage message;
    public String errorMessage;

    /**
     * Leaves message null, so handlers read errorMessage for details instead.
     */
    public EventDirectMessagePosted(boolean success, String errorMessage) {
        super(success);
        this.errorMessage = errorMessage;
    }

    public EventDirectMessagePosted(DirectMessage message) {
        super(true);
        this.message = message;
    }
}
