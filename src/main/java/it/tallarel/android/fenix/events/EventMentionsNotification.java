/*
 * Wraps an EventMentionsSynced, so notification handling can reach the data of the original sync
 * event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.sync.EventMentionsSynced;

public class EventMentionsNotification {

    public EventMentionsSynced originalEvent;

    public EventMentionsNotification(EventMentionsSynced originalEvent) {
        this.originalEvent = originalEvent;
    }
}
