package it.tallarel.android.fenix.util;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * Time display helpers.
 */
public class TimeUtil {

    /** Relative to now with abbreviated units, e.g. "5 min. ago"; null gives an empty string. */
    public static String buildReadableTime(Date date) {
        if (date == null) return "";
        // MINUTE_IN_MILLIS is the smallest unit shown, so spans under a minute are never counted
        // in seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

}
