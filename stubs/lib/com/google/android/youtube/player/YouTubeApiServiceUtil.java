// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil: answers from the package
// manager whether the YouTube app is installed.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil {

  static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

  public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
    try {
      // Checks only that the app is present, not its version or enabled state.
      context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
      return YouTubeInitializationResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return YouTubeInitializationResult.SERVICE_MISSING;
    }
  }
}
