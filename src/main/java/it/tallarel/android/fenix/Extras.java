/*
 * Holds a shared string constant used as an intent extra key.
 */
package it.tallarel.android.fenix;

public class Extras {

    public static final String EXTRA_CANCEL_NOTIFICATION = "extra_cancel_notification";

}
