// Stand-in for Google Play's APK expansion-file downloader service and its Play licensing check.
// The licence check always refuses (no Play store here), so nothing is ever downloaded or stored.
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DownloaderService extends IntentService {

  private static final String TAG = "DownloaderService";

  public DownloaderService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (!checkLicence()) {
      Log.w(TAG, "Licence check refused (STATUS_UNLICENSED): no expansion file is downloaded");
    }
  }

  /** The Play licensing answer; here always "not licensed". */
  private boolean checkLicence() {
    return false;
  }
}
