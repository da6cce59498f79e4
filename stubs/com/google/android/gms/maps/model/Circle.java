/*
 * Stand-in for the Google Maps Circle (play-services-maps, a map renderer, can't be had here).
 * A circle kept by the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }
}
