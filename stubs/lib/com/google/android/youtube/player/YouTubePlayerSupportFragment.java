// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. The real player
// runs inside the YouTube app's service; this stand-in has none, so once attached it reports a
// failure: SERVICE_MISSING when the app is not installed (the case here), else INTERNAL_ERROR.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

  private YouTubePlayer.OnInitializedListener mListener;

  public static YouTubePlayerSupportFragment newInstance() {
    return new YouTubePlayerSupportFragment();
  }

  public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
    mListener = listener;
    if (getActivity() != null) report();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (mListener != null) report();
  }

  private void report() {
    YouTubeInitializationResult r = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
    mListener.onInitializationFailure(this, r == YouTubeInitializationResult.SUCCESS
        ? YouTubeInitializationResult.INTERNAL_ERROR : r);
    mListener = null;
  }
}
