/*
 * Reports tweets fetched for a list as a successful event. The caller's isTailUpdate flag is
 * passed through unchanged.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseTweetsEvent;

import java.util.List;

public class EventFetchedListTweets extends BaseTweetsEvent {

    public long listId;

    public EventFetchedListTweets(long listId, List<Tweet> listTweets, boolean isTailUpdate) {
        super("", true);
        tweets = listTweets;
        this.listId = listId;
        this.isTailUpdate = isTailUpdate;
    }
}
