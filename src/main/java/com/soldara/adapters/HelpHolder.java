/*
 * Holds a help row's title and subtitle views for reuse.
 */
package com.soldara.adapters;

import android.widget.TextView;

// View holder
class HelpHolder {
    TextView title;
    TextView subtitle;
}
