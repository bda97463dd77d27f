/*
 * Lists which side of a follow relationship a user request fetches.
 */
package it.tallarel.android.fenix.jobs.request;

public enum UserRequestType {
    FOLLOWERS,
    FOLLOWING
}
