/*
 * Shows a Wi-Fi trigger preview by inflating its layout into itself and putting values[1] into the
 * access point name view, at construction and on each updateView.
 */
package com.soldara.views.triggerpreview;

import android.content.Context;
import android.widget.TextView;

import com.soldara.R;

public class WifiPreview extends TriggerPreview {
    private final TextView apNameView;

    public WifiPreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_wifi, this);

        apNameView = (TextView) findViewById(R.id.tv_wifi_ap_name);
        apNameView.setText(values[1]);
    }

    @Override
    protected void updateView() {
        apNameView.setText(values[1]);
    }
}
