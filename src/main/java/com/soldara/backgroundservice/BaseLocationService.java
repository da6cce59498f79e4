package com.soldara.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.p;
import com.google.android.gms.location.LocationRequest;

/**
 * Base for services that use the location client. Subclasses supply onLocationClientReady and
 * handleLocation.
 */
public abstract class BaseLocationService extends Service implements o, p, com.google.android.gms.location.h {

    protected m apiClient;
    private LocationRequest locationRequest;

    protected void connectLocationClient() {
        // The client is built once and reused by later calls.
        if (apiClient==null) {
            apiClient = new n(this)
                    .a(com.google.android.gms.location.i.a)
                    .a((o)this)
                    .a((p)this)
                    .b();
        }

        // If d() or e() holds, onLocationClientReady runs at once. Otherwise b() is called and
        // readiness arrives through a(Bundle).
        if (apiClient.d() || apiClient.e()) {
            onLocationClientReady();
        } else apiClient.b();
    }

    protected void startLocationUpdates() {
        // The request is created once and reused by later calls.
        if (locationRequest==null) {
            locationRequest = LocationRequest.a();
            // high accuracy priority
            locationRequest.a(100);
        }
        com.google.android.gms.location.i.b.a(apiClient, locationRequest, this);
    }

    @Override
    public void onDestroy() {
        // Location updates are stopped before the service is torn down.
        stopLocationUpdates();
        super.onDestroy();
    }

    protected void stopLocationUpdates() {
        // Does nothing when connectLocationClient has never run.
        if (apiClient!=null) apiClient.c();
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    public IBinder onBind(Intent intent) { return null; }
    protected abstract void onLocationClientReady();
    public void a(Bundle bundle) { onLocationClientReady(); }
    /**
     * Suspension and connection failure are ignored here, and subclasses get no callback for them.
     */
    public void b(int i) {}
    public void a(Location location) {
        com.google.android.gms.location.i.b.a(apiClient, this);
        handleLocation(location);
    }
    public void a(ConnectionResult connectionResult) {}

    protected abstract void handleLocation(Location location);
}
