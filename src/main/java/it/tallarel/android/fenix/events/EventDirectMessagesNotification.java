/*
 * Carries direct messages for one account as a notification event, built from either a ready list
 * or a single message.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

public class EventDirectMessagesNotification {

    public List<DirectMessage> messages;
    public long accountId;

    public EventDirectMessagesNotification(long accountId, List<DirectMessage> messages) {
        this.accountId = accountId;
        this.messages = messages;
    }

    public EventDirectMessagesNotification(long accountId, DirectMessage message) {
        this.accountId = accountId;
        // The single-message form adds the message to the list from Lists.emptyList(), so handlers
        // read the messages field the same way for both constructors.
        messages = Lists.emptyList();
        messages.add(message);
    }
}
