// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: builds the intent that
// opens the video in the YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {

  public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
      int timeMillis, boolean autoplay, boolean lightboxMode) {
    return new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
        .setPackage(YouTubeApiServiceUtil.YOUTUBE_PACKAGE)
        .putExtra("developer_key", developerKey)
        .putExtra("video_id", videoId)
        .putExtra("start_time_millis", timeMillis)
        .putExtra("autoplay", autoplay)
        .putExtra("lightbox_mode", lightboxMode);
  }
}
