/*
 * Holds a grid cell's icon, label and the key it shows.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

// View holder
class AppIconHolder {
    ImageView icon;
    TextView name;
    String key;
}
