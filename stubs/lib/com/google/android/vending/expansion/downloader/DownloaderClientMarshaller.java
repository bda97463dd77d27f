// Stand-in for Google Play's APK expansion-file downloader library (it rests on Play licensing,
// which this host does not have). Only the members the app calls; it downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {

  /**
   * Like the library: reads the app's package info (hence NameNotFoundException), then starts the
   * download service, whose licence check comes first. Returns 1, the library's
   * LVL_CHECK_REQUIRED.
   */
  public static int startDownloadServiceIfRequired(Context context, Class<?> serviceClass)
      throws PackageManager.NameNotFoundException {
    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    context.startService(new Intent(context, serviceClass));
    // Always 1, whatever files are already present.
    return 1;
  }
}
