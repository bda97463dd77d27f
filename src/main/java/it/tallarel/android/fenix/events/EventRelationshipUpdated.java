/*
 * Reports a successful follow change for a user id, with isFollowing holding the value the caller
 * passed in.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventRelationshipUpdated extends BaseEvent {

    public boolean isFollowing;
    public long userId;

    public EventRelationshipUpdated(long userId, boolean follow) {
        super(true);
        isFollowing = follow;
        this.userId = userId;
    }
}
