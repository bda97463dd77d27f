/*
 * Reports tweets fetched for the named user. The constructor sets only the name and success, and
 * leaves tweets and type for the caller to assign.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseTweetsEvent;
import it.tallarel.android.fenix.jobs.request.TweetRequestType;

public class EventFetchedUserTweets extends BaseTweetsEvent {

    public TweetRequestType type;

    public EventFetchedUserTweets(String userScreenName) {
        super(userScreenName, true);
    }
}
