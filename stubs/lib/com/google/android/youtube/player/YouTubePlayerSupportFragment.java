// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. The real player
// runs inside the YouTube app's service. Once attached, this one reports SERVICE_MISSING when the
// package manager says that the app is not installed; else success, with a plain player that
// shows the id of the cued video in the fragment's view.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

  private YouTubePlayer.OnInitializedListener mListener;

  public static YouTubePlayerSupportFragment newInstance() {
    return new YouTubePlayerSupportFragment();
  }

  public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
    mListener = listener;
    if (getView() != null) report();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return new TextView(getActivity());
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (mListener != null) report();
  }

  @Override public void cueVideo(String videoId) {
    ((TextView) getView()).setText(videoId);
  }

  private void report() {
    YouTubeInitializationResult r = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
    if (r == YouTubeInitializationResult.SUCCESS) mListener.onInitializationSuccess(this, this, false);
    else mListener.onInitializationFailure(this, r);
    mListener = null;
  }
}
