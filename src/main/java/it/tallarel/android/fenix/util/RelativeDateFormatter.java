/*
 * A DateFormatter whose format passes every date unchanged to TimeUtil.buildReadableTime.
 */
package it.tallarel.android.fenix.util;

import java.util.Date;

public class RelativeDateFormatter implements DateFormatter {

  @Override
  public String format(final Date date) {
    return TimeUtil.buildReadableTime(date);
  }

}
