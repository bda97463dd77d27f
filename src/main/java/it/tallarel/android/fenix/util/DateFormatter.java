/*
 * Common contract for turning a Date into display text.
 */
package it.tallarel.android.fenix.util;

import java.util.Date;

public interface DateFormatter {

    public String format (Date date);

}
