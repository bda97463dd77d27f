/*
 * Carries no data; its type alone signals a home timeline filter change.
 */
package it.tallarel.android.fenix.events;

public class EventHomeTimelineFiltered {}
