/*
 * Reports a successful retweet of tweetId, and records in retweetAccountId which account made the
 * retweet.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventRetweetComplete extends BaseEvent {

    public long tweetId;
    public long retweetAccountId;

    public EventRetweetComplete(long tweetId, long accountId) {
        super(true);
        this.tweetId = tweetId;
        retweetAccountId = accountId;
    }
}
