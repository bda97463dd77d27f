/*
 * Loader event delivering direct message groups for an account, built through the base constructor
 * that sets success to true.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.DirectMessage;

import java.util.List;

public class EventDirectMessageGroupsLoaded extends BaseLoaderEvent<DirectMessage> {
    public EventDirectMessageGroupsLoaded(long accountId, List<DirectMessage> messages) {
        super(accountId, messages);
    }
}
