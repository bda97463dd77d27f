/*
 * Carries no data; its type alone signals home timeline scrolling.
 */
package it.tallarel.android.fenix.events;

public class EventHomeTimelineScrolled {}
