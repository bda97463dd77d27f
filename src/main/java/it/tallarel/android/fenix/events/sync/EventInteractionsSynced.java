/*
 * Sync event carrying a single new interaction for an account, successful by the BaseSyncEvent
 * default.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.events.base.BaseSyncEvent;

public class EventInteractionsSynced extends BaseSyncEvent {
    public Interaction newInteraction;

    public EventInteractionsSynced(long accountId, Interaction interaction) {
        super(accountId);
        this.newInteraction = interaction;
    }
}
