// Stand-in for the YouTube Android Player API's YouTubePlayer: only the called members.
package com.google.android.youtube.player;

public interface YouTubePlayer {

  void cueVideo(String videoId);

  interface Provider {
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
  }
}
