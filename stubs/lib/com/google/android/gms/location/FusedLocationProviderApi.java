// Stand-in for Google Play services' fused location provider (device stand-in, not the real
// library): it answers from the platform LocationManager, handing the newest last known location
// of any provider to the listener at once; with no known location the listener hears nothing.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // Heard once at most; the real listener hears every update.
        if (newest != null) {
            listener.onLocationChanged(newest);
        }
    }
}
