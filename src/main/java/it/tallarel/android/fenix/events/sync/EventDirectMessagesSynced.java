/*
 * Sync event for an account's direct messages; success comes from BaseSyncEvent's default of true.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.events.base.BaseSyncEvent;

public class EventDirectMessagesSynced extends BaseSyncEvent {
    public EventDirectMessagesSynced(long accountId) {
        super(accountId);
    }
}
