/*
 * Loader event delivering an account's interactions, always marked successful through the base
 * constructor.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Interaction;

import java.util.List;

public class EventInteractionsLoaded extends BaseLoaderEvent<Interaction> {
    public EventInteractionsLoaded(long accountId, List<Interaction> interactions) {
        super(accountId, interactions);
    }
}
