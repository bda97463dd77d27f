/*
 * Event marking that an account's saved searches finished syncing, always constructed with success
 * set to true.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventSavedSearchesSynced extends BaseEvent {
    public long accountId;

    public EventSavedSearchesSynced(long accountId) {
        super(true);
        this.accountId = accountId;
    }
}
