package it.tallarel.android.fenix.events;

/**
 * Notified we've observed the Direct messages list
 */
public class EventDirectMessagesRead {
}
