/*
 * Abstract user event carrying tweets. The constructor leaves isTailUpdate false and tweets null,
 * so callers assign them after construction.
 */
package it.tallarel.android.fenix.events.base;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public abstract class BaseTweetsEvent extends BaseUserEvent {
    public boolean isTailUpdate;
    public List<Tweet> tweets;

    protected BaseTweetsEvent(String userScreenName, boolean success) {
        super(userScreenName, success);
    }
}
