/*
 * Lists the kinds of tweet list a request job can fetch.
 */
package it.tallarel.android.fenix.jobs.request;

public enum TweetRequestType {
    TIMELINE,
    FAVORITES,
    MENTIONS,
}
