/*
 * Reports a successful favorite change. isFavorited gives the tweet's resulting state as passed by
 * the caller.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventTweetFavorited extends BaseEvent {

    public long tweetId;
    public boolean isFavorited;

    public EventTweetFavorited(long tweetId, boolean isFavorited) {
        super(true);
        this.isFavorited = isFavorited;
        this.tweetId = tweetId;
    }
}
