/*
 * Holds a display-mode row's icon and name views for reuse.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

// View holder
class DisplayModeHolder {
    ImageView icon;
    TextView name;
}
