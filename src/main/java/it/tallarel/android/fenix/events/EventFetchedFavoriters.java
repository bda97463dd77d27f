/*
 * Reports the users who favorited a given tweet. The list form always succeeds, and the boolean
 * form carries only an outcome.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;

import java.util.List;

public class EventFetchedFavoriters extends BaseUsersEvent {

    public long tweetId;

    public EventFetchedFavoriters(long tweetId, List<User> favoriters) {
        super("", true);
        this.tweetId = tweetId;
        this.users = favoriters;
    }

    public EventFetchedFavoriters(long tweetId, boolean success) {
        // This constructor does not assign users. tweetId still identifies which tweet the result
        // belongs to.
        super("", success);
        this.tweetId = tweetId;
    }
}
