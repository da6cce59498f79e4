/*
 * Shows a Bluetooth trigger preview by inflating its layout into itself and putting values[1] into
 * the device name view, both at construction and again whenever updateView runs.
 */
package com.soldara.views.triggerpreview;

import android.content.Context;
import android.widget.TextView;

import com.soldara.R;

public class BluetoothPreview extends TriggerPreview {
    private final TextView deviceNameView;

    public BluetoothPreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_bluetooth, this);
        deviceNameView = (TextView) findViewById(R.id.tv_bt_device_name);
        deviceNameView.setText(values[1]);
    }

    @Override
    protected void updateView() {
        deviceNameView.setText(values[1]);
    }
}
