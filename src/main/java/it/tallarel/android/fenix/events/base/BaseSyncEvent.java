/*
 * Base for sync results keyed by account. It does not extend BaseEvent, and success starts true
 * until a subclass overwrites it.
 */
package it.tallarel.android.fenix.events.base;

public class BaseSyncEvent {
    public long accountId;
    public boolean success;

    protected BaseSyncEvent(long accountId) {
        this.accountId = accountId;
        this.success = true;
    }
}
