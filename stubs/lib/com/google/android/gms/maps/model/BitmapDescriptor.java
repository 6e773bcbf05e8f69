// Stand-in for Google Play services maps' BitmapDescriptor (renderer stand-in, not the real
// library): names the drawable resource a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
