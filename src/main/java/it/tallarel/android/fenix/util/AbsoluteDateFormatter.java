/*
 * Joins the device's locale date pattern and time pattern for a date, with one space between, both
 * taken from the application context.
 */
package it.tallarel.android.fenix.util;

import android.text.format.DateFormat;

import it.tallarel.android.fenix.app.FenixApp;

import java.util.Date;

public class AbsoluteDateFormatter implements DateFormatter {

    @Override
    public String format (Date date) {
        String dateString = DateFormat.getDateFormat(FenixApp.getInstance())
                                      .format(date);
        String timeString = DateFormat.getTimeFormat(FenixApp.getInstance()).format
                (date);
        return dateString + " " + timeString;
    }

}
