/*
 * Reports only whether posting a tweet succeeded; it carries no other data.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventTweetPosted extends BaseEvent {

    public EventTweetPosted() {
        // The no-argument form delegates here with true.
        this(true);
    }

    public EventTweetPosted(boolean success) {
        super(success);
    }
}
