/*
 * Reports a twitter4j Relationship fetched for the user named by screen name, always marked
 * successful.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseUserEvent;

import twitter4j.Relationship;

public class EventFetchedRelationship extends BaseUserEvent {

    public Relationship relationship;

    public EventFetchedRelationship(String userScreenName, Relationship relationship) {
        super(userScreenName, true);
        this.relationship = relationship;
    }
}
