/*
 * Shows a notification trigger preview by inflating its layout into itself and putting values[1]
 * into the app name view, at construction and again on each updateView.
 */
package com.soldara.views.triggerpreview;

import android.content.Context;
import android.widget.TextView;

import com.soldara.R;

public class NotificationPreview extends TriggerPreview {
    private final TextView appNameView;

    public NotificationPreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_notification, this);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        appNameView.setText(values[1]);
    }

    @Override
    protected void updateView() {
        appNameView.setText(values[1]);
    }
}
