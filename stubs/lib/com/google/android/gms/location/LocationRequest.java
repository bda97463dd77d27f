// Stand-in for Google Play services' LocationRequest (play-services-location): only the type is
// used by the app.
package com.google.android.gms.location;

public class LocationRequest {
}
