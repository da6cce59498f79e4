/*
 * Previews a geofence trigger as an address line above a map with one circle. The values array
 * holds latitude, longitude and radius, which are parsed as doubles, at indexes 0 to 2, and the
 * address text at index 3. The map comes from a MapFragment that is looked up in the host
 * Activity's fragment manager, so the context must be an Activity, and release removes that
 * fragment again. refresh draws the circle, but the zoom needs the map's pixel size, which is only
 * known after layout, so onLayout positions the camera once and later redraws animate it. Taps on
 * the touch catcher are handed to ClickForwarder, which calls performClick on this view.
 */
package com.soldara.views.triggerpreview;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.soldara.R;
import com.soldara.util.LauncherUtils;

public class GeofencePreview extends TriggerPreview {
    private final TextView addressView;
    private final GoogleMap map;
    private final View mapView;
    private Circle circle;

    private int mapSize = 0;

    public GeofencePreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_geofence, this);

        addressView = (TextView) findViewById(R.id.tv_address_name);


        // The cast throws ClassCastException if the context is not an Activity; the fragment is
        // only looked up by id here, never created.
        MapFragment mapfragment = (MapFragment) ((Activity)context).getFragmentManager().findFragmentById(R.id.fragment_map_preview);
        mapView = mapfragment.getView();
        map = mapfragment.getMap();
        // When map is null, refresh and updateView return at once, so neither the address text nor
        // a circle is ever set.
        if(map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            refresh();
        }
        findViewById(R.id.v_touch_catcher).setOnClickListener(new ClickForwarder(this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // mapSize stays 0 until the map view has been measured, so this check repeats on each
        // layout until a non-zero size is fixed. The smaller side is used so the circle fits in
        // both directions.
        if(mapSize == 0) {
            mapSize = Math.min(mapView.getWidth(), mapView.getHeight());
            if(circle != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(circle.getCenter(), LauncherUtils.computeZoomLevel(mapSize, circle.getRadius())));
            }
        }
    }

    private void refresh() {
        if(map == null)
            return;

        addressView.setText(values[3]);

        // Double.valueOf throws NumberFormatException on a malformed value, and nothing here
        // catches it.
        final double latitude = Double.valueOf(values[0]);
        final double longitude = Double.valueOf(values[1]);
        final double radius = Double.valueOf(values[2]);


        drawCircle(new LatLng(latitude, longitude), radius);
    }

    @Override
    protected void updateView() {
        refresh();
    }

    private void drawCircle(LatLng position, double radius) {
        // Clearing first removes the previous circle, so each refresh leaves just one circle and
        // the circle field always points at it.
        map.clear();

        // Converts 2 dp to pixels for the border; on a screen with density 2.0 this gives 4 px.
        final int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());

        //create the new circle
        circle = map.addCircle(new CircleOptions()
                                .center(position)
                                .radius(radius)
                                .fillColor(getResources().getColor(R.color.map_circle))
                                .strokeWidth(strokeWidth)
                                .strokeColor(getResources().getColor(R.color.map_circle_border))
        );

        // Before the first measured layout, the camera is left alone and onLayout moves it once
        // mapSize is known.
        if(mapSize != 0) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, LauncherUtils.computeZoomLevel(mapSize, radius)));
        }
    }

    @Override
    public void release() {
        super.release();

        //find the map fragment and remove it
        MapFragment mf = (MapFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.fragment_map_preview);
        // The fragment may already be gone, so it is removed only if the lookup finds it.
        if (mf != null)
            ((Activity) getContext()).getFragmentManager().beginTransaction().remove(mf).commit();
    }
}
