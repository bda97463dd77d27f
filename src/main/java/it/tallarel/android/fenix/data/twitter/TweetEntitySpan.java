/*
 * Defines a span for one tweet entity that also remembers the tweet the entity came from, when
 * that source is a Tweet.
 */
package it.tallarel.android.fenix.data.twitter;

import it.tallarel.android.fenix.ui.EntitySpan;

public abstract class TweetEntitySpan extends EntitySpan {

    protected Tweet mSourceTweet;

    public TweetEntitySpan(TweetEntity source, BaseEntity sourceEntity) {
        super(source);
        // Any other BaseEntity, such as a DirectMessage, or a null source leaves mSourceTweet
        // null.
        if (sourceEntity != null && sourceEntity instanceof Tweet)
            mSourceTweet = (Tweet) sourceEntity;
    }

}
