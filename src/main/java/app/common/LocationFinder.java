package app.common;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Streams fused location updates from a Google Play services client to one listener. start must
 * be called before stop.
 */
public class LocationFinder {
    
    public abstract static class LocationListener {
        public abstract void onLocationChanged(Location loc);
    }

    private com.google.android.gms.common.api.GoogleApiClient apiClient = null;
    private LocationListener listener = null;

    public void stop(){
        apiClient.disconnect();   
    }

    public void start(Context context, LocationListener listener){

        this.listener = listener;

        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        builder.addConnectionCallbacks(connectionCallbacks);
        builder.addOnConnectionFailedListener(connectionFailedListener);

        apiClient = builder.build();

        apiClient.connect();

    }

    /**
     * This is the Google Play services LocationListener type, not the nested abstract class above.
     * Null locations are dropped before reaching the listener set in start.
     */
    private com.google.android.gms.location.LocationListener locationListener = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location != null)
                listener.onLocationChanged(location);
        }
    };

    private com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks = new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int cause) {}
        // Updates are requested only after the client connects, using the apiClient built in
        // start.
        @Override
        public void onConnected(Bundle connectionHint) {
            com.google.android.gms.location.LocationRequest request = com.google.android.gms.location.LocationRequest.create();

            request.setInterval(0L);
            
            request.setFastestInterval(0L);

            request.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, locationListener);
        }        
    };

    /**
     * Connection failures are ignored, so the listener then receives nothing.
     */
    private com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {}
    };

}
