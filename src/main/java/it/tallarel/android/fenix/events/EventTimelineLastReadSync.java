/*
 * Carries the account id for a timeline last-read sync event.
 */
package it.tallarel.android.fenix.events;

public class EventTimelineLastReadSync {

    public long accountId;

    public EventTimelineLastReadSync(long accountId) {
        this.accountId = accountId;
    }
}
