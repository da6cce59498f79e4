/*
 * Abstract base for the trigger previews. It is a LinearLayout that holds the trigger's values,
 * and setValues replaces them and calls updateView, which each subclass implements to redraw.
 */
package com.soldara.views.triggerpreview;

import android.content.Context;
import android.widget.LinearLayout;

import com.soldara.R;

public abstract class TriggerPreview extends LinearLayout {
    protected String[] values;

    public TriggerPreview(Context context, String[] values) {
        super(context);
        this.values = values;

        setId(R.id.ll_triggerconfig);
    }

    public void setValues(String[] values) {
        this.values = values;
        updateView();
    }

    protected abstract void updateView();

    public void release() {
        // not needed per default
    }
}
