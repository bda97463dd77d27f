/*
 * Carries the id of the account for which a sync has started.
 */
package it.tallarel.android.fenix.events;

public class EventSyncStarted {

    public long accountId;

    public EventSyncStarted(long accountId) {
        this.accountId = accountId;
    }
}
