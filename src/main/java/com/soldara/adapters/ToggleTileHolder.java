package com.soldara.adapters;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

// View holder
class ToggleTileHolder {
    /**
     * Caches the views of one widget trigger row to avoid repeated lookups.
     */
    FrameLayout iconFrame;
    ImageView icon;
    ImageView badge;
    TextView groupingView;
    TextView nameView;
}
