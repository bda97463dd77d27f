/*
 * Carries the account id for a mentions last-read sync event.
 */
package it.tallarel.android.fenix.events;

public class EventMentionsLastReadSync {

    public long accountId;

    public EventMentionsLastReadSync(long accountId) {
        this.accountId = accountId;
    }
}
