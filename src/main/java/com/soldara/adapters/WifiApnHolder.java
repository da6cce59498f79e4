/*
 * Holds a network row's status icon and name views for reuse.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

// View holder
class WifiApnHolder {
    ImageView statusIcon;
    TextView name;
}
