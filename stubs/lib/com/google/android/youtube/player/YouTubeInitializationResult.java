// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API talks to the
// YouTube app, which is not installed here).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
  SUCCESS, SERVICE_MISSING, INTERNAL_ERROR
}
