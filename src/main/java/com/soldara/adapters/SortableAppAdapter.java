/*
 * Shows a reorderable list of keys, each naming a quick toggle (qt: plus id), a shortcut (sc: plus
 * id) or an app by package name, turned into a label when bound. The key list is held by
 * reference, and ids come from a map of each key to its index when the map was last built, so an
 * item keeps its id while it moves until rebuildPositions reindexes.
 */
package com.soldara.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.AppInfo;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Shortcut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The adapter
public class SortableAppAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> keys;
    private final HashMap<String, AppInfo> appsByPackage;
    private final ArrayList<Shortcut> shortcuts;
    final int selectedPosition = -1;
    /**
     * Maps each key to its index when the map was last built; a duplicate key keeps the last
     * index.
     */
    HashMap<String, Integer> positionById = new HashMap<>();

    // Constructor
    public SortableAppAdapter(LayoutInflater inflater, List<String> keys, HashMap<String, AppInfo> appsByPackage,
                              ArrayList<Shortcut> shortcuts) {
        this.inflater = inflater;
        this.keys = keys;
        this.appsByPackage = appsByPackage;
        this.shortcuts = shortcuts;

        // Build map from key to initial position
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            positionById.put(key, i);
        }
    }

    // Number of items
    @Override
    public int getCount() {
        return keys.size();
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        // Return app id via map
        if (position >= 0 && position < positionById.size()) {
            String key = keys.get(position);
            // With keys [a, b, c] mapped once and then reordered to [c, a, b], position 0 returns
            // id 2, the id c had before the move.
            return positionById.get(key);
        }

        // Invalid item
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the key map, so they stay the same when keys change position.
        return true;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        SortableItemHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_sortable_app, parent, false);
            holder = new SortableItemHolder();
            holder.label = (TextView) rowView.findViewById(R.id.tv_app_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (SortableItemHolder) rowView.getTag();
        }

        // Set item
        String key = keys.get(position);

        if (key.indexOf("qt:") == 0) {
            // The text after the three-character prefix is parsed as a number, so a malformed key
            // throws NumberFormatException.
            int id = Integer.valueOf(key.substring(3));
            holder.label.setText(QuickToggleUtils.getQuickToggleName(inflater.getContext(), id));
        } else if (key.indexOf("sc:") == 0) {
            long id = Long.valueOf(key.substring(3));
            // Linear search for the shortcut with this id; if none matches, the label keeps
            // whatever text the recycled row had.
            for (Shortcut item : shortcuts) {
                if (item.shortcutId == id) {
                    holder.label.setText(item.name);
                    break;
                }
            }
        } else {
            // Any key without a known prefix is looked up as a package name.
            AppInfo app = this.appsByPackage.get(key);
            holder.label.setText(app.label);
        }

        return rowView;
    }

    // Rebuild the position map
    public void rebuildPositions() {
        // Clearing first drops keys no longer in the list before each remaining key is mapped to
        // its current index.
        positionById.clear();

        // Build map again
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            positionById.put(key, i);
        }
    }
}
