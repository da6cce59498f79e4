/*
 * Stand-in for the Google Maps CameraUpdate (play-services-maps, a map renderer, can't be had here).
 * Holds the camera target and zoom that GoogleMap.moveCamera applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
