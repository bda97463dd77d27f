/*
 * Loader event delivering the tweet timeline of favorite users for an account, always marked
 * successful.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventFavoriteUsersTimelineLoaded extends BaseLoaderEvent<Tweet> {
    public EventFavoriteUsersTimelineLoaded(long accountId, List<Tweet> tweets) {
        super(accountId, tweets);
    }
}
