/*
 * Reports a fetched conversation for a tweet, or a failed attempt identified only by the tweet id.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Conversation;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventFetchedTweetConversation extends BaseEvent {

    public Conversation conversation;
    
    public long tweetId;

    /** Successfully fetched Conversation */
    public EventFetchedTweetConversation(Conversation conversation) {
        super(true);
        this.conversation = conversation;
        // Derived from the conversation's tweet, so both constructors expose tweetId. The
        // conversation and its tweet must both be non-null.
        tweetId = conversation.getTweet().getId();
    }

    /** Failed fetching the Conversation */
    public EventFetchedTweetConversation(long tweetId, boolean success) {
        super(success);
        this.tweetId = tweetId;
    }
}
