/*
 * Builds list rows that each show a ShortcutIconInfo's label and icon, taken by position from the
 * caller's list. Rows follow the view-holder pattern: a fresh row is inflated and its two child
 * views are cached in a ShortcutTypeHolder set as its tag, while a recycled row gets its holder
 * back from that tag. The list is held by reference, so edits the caller makes to it appear once
 * the list view rebinds.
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
import com.soldara.objects.ShortcutIconInfo;

import java.util.List;

public class ShortcutTypeAdapter
extends BaseAdapter {

    private final Context      context;
    private final LayoutInflater     inflater;
    private List<ShortcutIconInfo> items;

      ///////////////////////////////////////////////////////////////////

    public ShortcutTypeAdapter(Context context, LayoutInflater inflater, List<ShortcutIconInfo> items) {
        this.context  = context;
        this.inflater = inflater;
        this.items    = items;
    }

      ///////////////////////////////////////////////////////////////////

    public int getCount() {
        return items.size();
    }

     ////////////////////////////////////////////////////////////////////

    public Object getItem(int position) {
        return items.get(position);
    }

     ////////////////////////////////////////////////////////////////////

    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift if items are inserted or removed.
        return position;
    }

     ///////////////////////////////////////////////////////////////////
    /**
     * Return a view for the given item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortcutTypeHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_shortcut_type, parent, false);
            holder = new ShortcutTypeHolder();
            holder.icon  = (ImageView) convertView.findViewById(R.id.iv_shortcut_icon);
            holder.name  = (TextView)  convertView.findViewById(R.id.tv_shortcut_name);
            // Setting the tag here is what lets the getTag cast below work on each later reuse of
            // this row.
            convertView.setTag(holder);
        }
        if (holder == null){
            holder = (ShortcutTypeHolder) convertView.getTag();
        }
        ShortcutIconInfo item = items.get(position);
        // Set the text
        holder.name.setText(item.label);
        holder.icon.setImageDrawable(item.icon);

        return convertView;
    }

     ////////////////////////////////////////////////////////////////////
}
