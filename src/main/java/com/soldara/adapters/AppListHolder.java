/*
 * Holds a list row's icon, label and the package it shows.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

// View holder
class AppListHolder {
    ImageView icon;
    TextView name;
    String key;
}
