/*
 * Reports one page of users who retweeted a tweet, together with the cursor for the next page, or
 * only an outcome for that tweet.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.PagedResult;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;

public class EventFetchedRetweeters extends BaseUsersEvent {

    public long tweetId;
    public long nextCursor;

    public EventFetchedRetweeters(long tweetId, PagedResult<User> retweeters) {
        super("", true);
        this.tweetId = tweetId;
        users = retweeters;
        // The cursor is read from retweeters, which must therefore be non-null.
        nextCursor = retweeters.getNextCursor();
    }

    public EventFetchedRetweeters(long tweetId, boolean success) {
        // This form assigns no users and leaves nextCursor at 0.
        super("", success);
        this.tweetId = tweetId;
    }
}
