/*
 * Carries no data; its type alone signals interactions list scrolling.
 */
package it.tallarel.android.fenix.events;

public class EventInteractionsScrolled {}
