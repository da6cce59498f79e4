/*
 * Abstract service base that builds one Google Play services location client, connects it, and
 * signals subclasses through onLocationClientReady once the client is usable. A subclass can
 * request a fix with startLocationUpdates. Each request is removed on its first fix, so
 * handleLocation gets one location per call. onDestroy disconnects the client, and onBind returns
 * null, so the service cannot be bound.
 */
package com.soldara.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public abstract class BaseLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * The client is built only on the first call and reused after that. Readiness is signalled
     * either right away or later through onConnected, but never both from one call.
     */
    protected void connectLocationClient() {
        if (apiClient==null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // If isConnected() or isConnecting() holds, onLocationClientReady runs at once. Otherwise
        // connect() is called and readiness arrives through onConnected(Bundle).
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            onLocationClientReady();
        } else apiClient.connect();
    }

    /**
     * Passes apiClient as it stands, so connectLocationClient must have run and the client must be
     * connected first. The request object is created once and reused for every later call.
     */
    protected void startLocationUpdates() {
        if (locationRequest==null) {
            locationRequest = LocationRequest.create();
            // high accuracy priority
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Only disconnects. The client object stays in apiClient, so a later connectLocationClient
     * reuses it and calls connect() again.
     */
    protected void stopLocationUpdates() {
        if (apiClient!=null) apiClient.disconnect();
    }

    public IBinder onBind(Intent intent) { return null; }
    protected abstract void onLocationClientReady();
    /**
     * Leads to the same hook that connectLocationClient calls directly when the client is already
     * connected or connecting.
     */
    public void onConnected(Bundle bundle) { onLocationClientReady(); }
    public void onConnectionSuspended(int i) {}
    /**
     * Updates are removed before handleLocation runs, so each startLocationUpdates call yields a
     * single fix. Another fix needs another call.
     */
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        handleLocation(location);
    }
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    protected abstract void handleLocation(Location location);
}
