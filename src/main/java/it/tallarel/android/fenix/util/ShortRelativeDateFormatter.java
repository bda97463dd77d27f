/*
 * Turns a past date into a short age using the largest unit that fits under a week. Anything a
 * week or older falls back to a localized date with an abbreviated month.
 */
package it.tallarel.android.fenix.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Compact relative time for the compact layout: "now", "5m", "3h", "2d", then the short date.
 */
public class ShortRelativeDateFormatter implements DateFormatter {

    private final Context mContext;

    public ShortRelativeDateFormatter(Context context) {
        mContext = context;
    }

    @Override
    public String format(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        // Each unit is truncated, so 150 seconds gives "2m" (150000 / 60000 = 2). A future date
        // gives a negative diff, which also lands here and shows as "now".
        if (diff < DateUtils.MINUTE_IN_MILLIS) return "now";
        if (diff < DateUtils.HOUR_IN_MILLIS) return diff / DateUtils.MINUTE_IN_MILLIS + "m";
        if (diff < DateUtils.DAY_IN_MILLIS) return diff / DateUtils.HOUR_IN_MILLIS + "h";
        if (diff < DateUtils.WEEK_IN_MILLIS) return diff / DateUtils.DAY_IN_MILLIS + "d";
        return DateUtils.formatDateTime(mContext, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

}
