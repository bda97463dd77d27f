// Stand-in for Google Play services' GoogleApiClient (play-services-base): there is no Play
// services app here, so connect() succeeds at once and calls onConnected right away.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final GoogleApiClient mClient;

    public Builder(Context context) {
      mClient = new GoogleApiClient(context.getApplicationContext());
    }

    /**
     * The API is ignored here. The real builder registers it for the client to connect to.
     */
    public Builder addApi(Object api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mClient.mCallbacks = callbacks;
      return this;
    }

    /**
     * The listener is dropped, so onConnectionFailed never runs. The real client calls it when
     * connecting fails.
     */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return mClient;
    }
  }

  private final Context mContext;
  private ConnectionCallbacks mCallbacks;
  private boolean mConnected;

  private GoogleApiClient(Context context) {
    mContext = context;
  }

  public Context getContext() {
    return mContext;
  }

  public void connect() {
    mConnected = true;
    if (mCallbacks != null) mCallbacks.onConnected(null);
  }

  public void disconnect() {
    mConnected = false;
  }

  public boolean isConnected() {
    return mConnected;
  }
}
