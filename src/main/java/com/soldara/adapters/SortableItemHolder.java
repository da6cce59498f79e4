/*
 * Holds the label view of one sortable row for reuse.
 */
package com.soldara.adapters;

import android.widget.TextView;

// View holder
class SortableItemHolder {
    TextView label;
}
