package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

import java.util.List;

public class EventFetchedWorldTrends extends BaseEvent {

    public List<String> trends;

    /**
     * Success path; the parameter name says local but these are the world trends.
     */
    public EventFetchedWorldTrends(List<String> localTrends) {
        super(true);
        trends = localTrends;
    }

    /**
     * Failure path: trends stays null.
     */
    public EventFetchedWorldTrends(boolean success) {
        super(success);
    }
}
