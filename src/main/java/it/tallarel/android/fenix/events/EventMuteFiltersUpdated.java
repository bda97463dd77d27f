/*
 * Carries no data; its type alone signals that mute filters changed.
 */
package it.tallarel.android.fenix.events;

public class EventMuteFiltersUpdated {
}
