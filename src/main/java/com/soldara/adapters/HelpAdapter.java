/*
 * Lists help topics, taking the count, titles, subtitles and item data from HelpResources by
 * position instead of from a list held here. Rows are inflated once and reused through a holder
 * kept in the view tag.
 */
package com.soldara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.help.HelpResources;

// The adapter
public class HelpAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;

    // Constructor
    public HelpAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    // Number of items
    @Override
    public int getCount() {
        // The count comes from HelpResources, so its title and subtitle lookups must accept every
        // position below it.
        return HelpResources.getCount();
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        // The item is whatever HelpResources returns as the detail resources for that topic.
        return HelpResources.getDetailResources(position);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        HelpHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_help, parent, false);
            holder = new HelpHolder();
            holder.title = (TextView) rowView.findViewById(R.id.tv_help_title);
            holder.subtitle = (TextView) rowView.findViewById(R.id.tv_help_subtitle);

            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (HelpHolder) rowView.getTag();
        }

        // Both texts are set on every bind, so a reused row shows only this topic.
        holder.title.setText(HelpResources.getTitleRes(position));
        holder.subtitle.setText(HelpResources.getSubtitleRes(position));

        return rowView;
    }
}
