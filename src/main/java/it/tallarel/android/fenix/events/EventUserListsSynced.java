/*
 * Event reporting that one account's user lists finished syncing; its only constructor marks it
 * successful.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserListsSynced extends BaseEvent {
    public long accountId;

    public EventUserListsSynced(long accountId) {
        super(true);
        this.accountId = accountId;
    }
}
