// Stand-in for Google Play services' Api: the real SDK can't be had here. Names an API that can
// be added to a GoogleApiClient together with its options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
