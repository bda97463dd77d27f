/*
 * Event carrying the screen name of a user reported for spam, always constructed as successful.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseUserEvent;

public class EventUserReportedForSpam extends BaseUserEvent {
    public EventUserReportedForSpam(String userScreenName) {
        super(userScreenName, true);
    }
}
