/*
 * Holds a device row's icon and name views for reuse.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

// View holder
class BluetoothDeviceHolder {
    ImageView icon;
    TextView name;
}
