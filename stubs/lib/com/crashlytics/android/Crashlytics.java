// Stand-in for Fabric's Crashlytics crash reporting (not served here): it only logs.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

  private static final String TAG = "Crashlytics";

  public static void log(String msg) {
    Log.i(TAG, msg);
  }

  public static void logException(Throwable throwable) {
    Log.w(TAG, "Logged exception", throwable);
  }
}
