/*
 * Callback for actions on one tweet: favorite, reply, and long-press on an entity.
 */
package it.tallarel.android.fenix.listener;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;

public interface TweetActionListener {

    void onFavorite(Tweet tweet);

    void onReply(Tweet status);

    void onLongClick(TweetEntity entity);

}
