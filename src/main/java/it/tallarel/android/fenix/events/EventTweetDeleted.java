/*
 * Reports the id of a deleted tweet, always as a successful event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventTweetDeleted extends BaseEvent {

    public long tweetId;

    public EventTweetDeleted(long tweetId) {
        super(true);
        this.tweetId = tweetId;
    }
}
