package com.soldara.adapters;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

// View holder
class ToggleTileHolder {
    /**
     * Caches the views of one toggle tile to avoid repeated lookups.
     */
    FrameLayout iconFrame;
    ImageView icon;
    ImageView badge;
    TextView label;
    TextView subtitle;
}
