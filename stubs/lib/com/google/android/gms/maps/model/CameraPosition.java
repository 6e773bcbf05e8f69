// Stand-in for Google Play services maps' CameraPosition (renderer stand-in, not the real library):
// where the camera looks and how near.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
