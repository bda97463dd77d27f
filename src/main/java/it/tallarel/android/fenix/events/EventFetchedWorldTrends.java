/*
 * Reports world trend names as strings. The list form always succeeds, while the boolean form
 * leaves trends unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

import java.util.List;

public class EventFetchedWorldTrends extends BaseEvent {

    public List<String> trends;

    public EventFetchedWorldTrends(List<String> worldTrends) {
        super(true);
        trends = worldTrends;
    }

    public EventFetchedWorldTrends(boolean success) {
        super(success);
    }
}
