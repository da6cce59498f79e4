/*
 * Stand-in for the Google Maps GoogleMap (play-services-maps, a map renderer, can't be had here).
 * Nothing is drawn; the map keeps the camera and the circles the code sets.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<Circle>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap() {
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Sets the camera at once. */
    public final void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Nothing is animated here, so the camera ends where the update says at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Removes every circle. */
    public final void clear() {
        circles.clear();
    }

    /** Keeps a circle made from the options and returns it. */
    public final Circle addCircle(CircleOptions options) {
        // Only the center and radius are carried over; the fill and stroke options are dropped,
        // while the library draws the circle with them.
        Circle circle = new Circle(options.getCenter(), options.getRadius());
        circles.add(circle);
        return circle;
    }
}
