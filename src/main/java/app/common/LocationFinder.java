package app.common;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Streams fused location updates from a Google Play services client to one listener. connect must
 * be called before disconnect.
 */
public class LocationFinder {
    
    public abstract static class LocationListener {
        public abstract void onLocationReceived(Location loc);
    }

    private com.google.android.gms.common.api.GoogleApiClient apiClient = null;
    private LocationListener listener = null;

    public void disconnect(){
        apiClient.b();   
    }

    public void connect(Context context, LocationListener listener){

        this.listener = listener;

        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        builder.addConnectionCallbacks(connectionCallbacks);
        builder.addOnConnectionFailedListener(connectionFailedListener);

        apiClient = builder.a();

        apiClient.a();

    }

    /**
     * This is the top-level app.common.LocationListener type, not the nested abstract class above.
     * Null locations are dropped before reaching the listener set in connect.
     */
    private app.common.LocationListener locationListener = new app.common.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location != null)
                listener.onLocationReceived(location);
        }
    };

    private com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks = new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int cause) {}
        // Updates are requested only after the client connects, using the apiClient built in
        // connect.
        @Override
        public void onConnected(Bundle connectionHint) {
            com.google.android.gms.location.LocationRequest request = com.google.android.gms.location.LocationRequest.c();

            request.a(0L);
            
            request.b(0L);

            request.a(100);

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
