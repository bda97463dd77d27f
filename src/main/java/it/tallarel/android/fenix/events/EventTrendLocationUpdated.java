/*
 * Carries no data; its type alone signals a trend location change.
 */
package it.tallarel.android.fenix.events;

public class EventTrendLocationUpdated {}
