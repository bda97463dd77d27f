/*
 * Loader event delivering direct messages for an account, built through the base constructor that
 * sets success to true.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.DirectMessage;

import java.util.List;

public class EventDirectMessagesLoaded extends BaseLoaderEvent<DirectMessage> {
    public EventDirectMessagesLoaded(long accountId, List<DirectMessage> messages) {
        super(accountId, messages);
    }
}
