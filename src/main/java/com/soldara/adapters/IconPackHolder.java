/*
 * Holds an icon pack row's name and icon views for IconPackAdapter.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class IconPackHolder {
	TextView   name;
	ImageView  icon;
}
