/*
 * Parses one trigger's geofence parameters at construction and builds a circular Geofence that
 * never expires. Its request id is the trigger id as a decimal string.
 */
package com.soldara.backgroundservice;

public class GeofenceRequestFactory {

    final BackgroundService service;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    /**
     * filters must hold latitude, longitude and radius as numeric strings at indices 0 to 2, for
     * example {"48.1", "11.5", "200"}. Fewer elements or non-numeric text throw here, not in
     * buildRequest.
     */
    public GeofenceRequestFactory(BackgroundService backgroundService, long triggerId, String[] filters) {
        service = backgroundService;
        requestId = String.valueOf(triggerId);
        latitude = Double.valueOf(filters[0]);
        longitude = Double.valueOf(filters[1]);
        radius = Float.valueOf(filters[2]);
    }

    public com.google.android.gms.location.Geofence buildRequest() {

        // Transition types 3 combines the enter (1) and exit (2) flags, so both directions are
        // delivered.
        return new com.google.android.gms.location.Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion( latitude, longitude, radius )
                .setTransitionTypes(3)
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                .build();
    }
}
