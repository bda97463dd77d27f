// Stand-in for Google Play services' LocationServices (play-services-location): the fused
// provider answers with the platform LocationManager's most recent last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

  public static final Object API = new Object();

  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

  public static class FusedLocationProviderApi {
    public Location getLastLocation(GoogleApiClient client) {
      LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
      Location best = null;
      // With no location permission this gives null; Play services throws SecurityException.
      try {
        for (String provider : lm.getProviders(true)) {
          Location l = lm.getLastKnownLocation(provider);
          if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
      } catch (SecurityException e) {
        // No location permission: no location.
      }
      return best;
    }
  }
}
