/*
 * Holds a grid header's title view and the adapter that created it.
 */
package com.soldara.adapters;

import android.widget.TextView;

public class HeaderHolder {
    final AppSelectGridAdapter owner;
    public TextView title;
    public HeaderHolder(AppSelectGridAdapter owner) {
        this.owner = owner;
    }
}
