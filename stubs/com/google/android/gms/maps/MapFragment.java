/*
 * Stand-in for the Google Maps MapFragment (play-services-maps, a map renderer, can't be had here).
 * Shows a blank view; its map keeps the camera and circles the code sets.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    /** A blank view in place of the rendered map. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** The map of this fragment, made on first use. */
    public final GoogleMap getMap() {
        // Never null here, unlike the library's getMap, which gives null until the map is ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
