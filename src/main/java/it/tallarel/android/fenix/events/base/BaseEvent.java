/*
 * Root of the event hierarchy, holding a success flag that each subclass passes to the
 * constructor.
 */
package it.tallarel.android.fenix.events.base;

public abstract class BaseEvent {
    public boolean success;

    protected BaseEvent(boolean success) {
        this.success = success;
    }
}
