// Stand-in for Google Play services' ConnectionResult: the real SDK can't be had here. Only a
// parameter type of OnConnectionFailedListener; the GoogleApiClient stand-in never reports a failure.
package com.google.android.gms.common;

public final class ConnectionResult {
}
