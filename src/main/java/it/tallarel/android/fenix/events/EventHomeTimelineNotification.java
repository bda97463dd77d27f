/*
 * Wraps an EventHomeTimelineSynced, so notification handling can reach the data of the original
 * sync event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;

public class EventHomeTimelineNotification {

    public EventHomeTimelineSynced originalEvent;

    public EventHomeTimelineNotification(EventHomeTimelineSynced originalEvent) {
        this.originalEvent = originalEvent;
    }
}
