/*
 * Carries no data; its type alone signals a mentions filter change.
 */
package it.tallarel.android.fenix.events;

public class EventMentionsFiltered {}
