/*
 * Callback through which tweet views ask their host to open users, tweets, entities and media. A
 * user can be requested by screen name or by object, loadMediaEntity also receives a View, and
 * showImages takes a start position within a list of wrapped media entities.
 */
package it.tallarel.android.fenix.listener;

import android.view.View;

import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;

import java.util.List;

public interface TweetEventListener {

    void loadUser(String screenName);

    void loadUser(SimpleUser user);

    void loadTweet(Tweet tweet);

    void loadTweetResource(TweetEntity entity, Tweet t);

    void loadMediaEntity(MediaEntity entity, Tweet t, View sharedView);

    void showImages(int position, List<MediaEntityWrapper> mediaEntities);
}
