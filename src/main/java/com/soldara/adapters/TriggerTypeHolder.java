/*
 * Holds one trigger type row's views, cached once by TriggerTypeAdapter.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class TriggerTypeHolder {
	TextView   groupingView;
	TextView   nameView;
	TextView   descriptionView;
	ImageView  icon;
}
