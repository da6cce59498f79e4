/*
 * Keeps one trigger row's child views, found once at inflation by TriggerAdapter.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class TriggerHolder {
	TextView    groupingView;
	ImageView   typeIcon;
	ImageView   secondaryIcon;
	TextView    nameView;
	TextView    appsView;
}
