// Stand-in for Google Play services' Api (device stand-in, not the real library): only names the
// API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
}
