/*
 * Shows a fixed number of display modes whose icon and label are looked up by name from the
 * position, so position n uses the drawable and the string named display_mode_n. No list backs it;
 * each mode is identified only by its index.
 */
package com.soldara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;

// The adapter and views
public class DisplayModeAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Number of modes; resources display_mode_0 through display_mode_(count-1) are expected to
     * exist.
     */
    private final int count;

    // Constructor
    public DisplayModeAdapter(Context context, LayoutInflater inflater, int count) {
        this.context = context;
        this.inflater = inflater;
        this.count = count;
    }

    // Number of items
    @Override
    public int getCount() {
        return count;
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        // The position itself serves as the item.
        return position;
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        DisplayModeHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_display_mode, parent, false);
            holder = new DisplayModeHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.iv_displaymode_icon);
            holder.name = (TextView) rowView.findViewById(R.id.tv_displaymode_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (DisplayModeHolder) rowView.getTag();
        }

        // getIdentifier resolves the name at run time within this app's package; for example,
        // position 2 reads the drawable display_mode_2 and the string display_mode_2.
        holder.icon.setImageResource(context.getResources().getIdentifier("display_mode_" + position, "drawable", context.getPackageName()));
        holder.name.setText(context.getResources().getIdentifier("display_mode_" + position, "string", context.getPackageName()));

        return rowView;
    }
}
