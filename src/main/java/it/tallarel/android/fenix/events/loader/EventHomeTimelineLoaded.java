/*
 * Loader event delivering an account's home timeline tweets, always marked successful on
 * construction.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventHomeTimelineLoaded extends BaseLoaderEvent<Tweet> {
    public EventHomeTimelineLoaded(long accountId, List<Tweet> timeline) {
        super(accountId, timeline);
    }
}
