/*
 * Reports a single fetched Tweet. The only constructor marks the event successful.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventFetchedTweet extends BaseEvent {

    public Tweet tweet;

    public EventFetchedTweet(Tweet tweet) {
        super(true);
        this.tweet = tweet;
    }
}
