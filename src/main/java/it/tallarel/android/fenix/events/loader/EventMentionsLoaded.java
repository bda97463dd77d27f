/*
 * Loader event delivering an account's mention tweets, always marked successful on construction.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventMentionsLoaded extends BaseLoaderEvent<Tweet> {
    public EventMentionsLoaded(long accountId, List<Tweet> mentions) {
        super(accountId, mentions);
    }
}
