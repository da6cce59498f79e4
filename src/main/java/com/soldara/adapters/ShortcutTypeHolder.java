/*
 * Holds a shortcut type row's two views for ShortcutTypeAdapter.
 */
package com.soldara.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ShortcutTypeHolder {
	TextView   name;
	ImageView  icon;
}
