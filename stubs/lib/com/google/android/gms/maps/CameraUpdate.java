// Stand-in for Google Play services maps' CameraUpdate (renderer stand-in, not the real library):
// the camera position that moveCamera puts the map at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
