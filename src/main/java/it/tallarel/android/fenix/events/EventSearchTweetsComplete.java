/*
 * Reports tweets from a search as a successful event. The caller's isTailUpdate flag is passed
 * through unchanged.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseTweetsEvent;

import java.util.List;

public class EventSearchTweetsComplete extends BaseTweetsEvent {

    public EventSearchTweetsComplete(List<Tweet> listTweets, boolean isTailUpdate) {
        super("", true);
        tweets = listTweets;
        this.isTailUpdate = isTailUpdate;
    }
}
