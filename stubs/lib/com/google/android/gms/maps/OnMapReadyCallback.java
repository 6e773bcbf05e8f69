// Stand-in for Google Play services maps' OnMapReadyCallback (renderer stand-in, not the real
// library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
