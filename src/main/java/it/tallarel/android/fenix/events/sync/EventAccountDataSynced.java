/*
 * Event marking that an account's data finished syncing; it extends BaseEvent, so it has its own
 * accountId field.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventAccountDataSynced extends BaseEvent {
    public long accountId;

    public EventAccountDataSynced(long accountId) {
        super(true);
        this.accountId = accountId;
    }
}
