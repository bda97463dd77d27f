/*
 * Reports local trend names as strings. The list form always succeeds, while the boolean form
 * leaves trends unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

import java.util.List;

public class EventFetchedLocalTrends extends BaseEvent {

    public List<String> trends;

    public EventFetchedLocalTrends(List<String> localTrends) {
        super(true);
        trends = localTrends;
    }

    public EventFetchedLocalTrends(boolean success) {
        super(success);
    }
}
