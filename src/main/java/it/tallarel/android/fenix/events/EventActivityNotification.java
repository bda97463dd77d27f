/*
 * Carries one Interaction together with the id of the account it belongs to, for use as a
 * notification event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Interaction;

public class EventActivityNotification {

    public Interaction interaction;
    public long accountId;

    public EventActivityNotification(long accountId, Interaction interaction) {
        this.accountId = accountId;
        this.interaction = interaction;
    }
}
