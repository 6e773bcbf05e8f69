// Stand-in for Google Play services' ConnectionResult (device stand-in, not the real library): the
// stand-in client never fails to connect, so nothing is ever reported in it.
package com.google.android.gms.common;

public class ConnectionResult {
}
