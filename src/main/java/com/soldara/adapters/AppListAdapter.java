/*
 * Binds installed apps to list rows that show each app's label and icon. getView inflates a row
 * only when no recycled one is given, keeps its views in a holder stored as the view tag, sets the
 * label, then starts a background task that fetches the icon from the package manager.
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
import com.soldara.objects.AppInfo;

import java.util.List;

// The adapter
public class AppListAdapter extends BaseAdapter {
    /**
     * Package-visible so the icon loader can reach the package manager through it.
     */
    final Context context;
    private final LayoutInflater inflater;
    private final List<AppInfo> apps;

    public AppListAdapter(Context context, LayoutInflater inflater, List<AppInfo> apps) {
        this.context = context;
        this.inflater = inflater;
        this.apps = apps;
    }

    // Number of items
    @Override
    public int getCount() {
        return apps.size();
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an app's id changes if the list order changes.
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AppListHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_app, parent, false);
            holder = new AppListHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
            holder.name = (TextView) rowView.findViewById(R.id.tv_app_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (AppListHolder) rowView.getTag();
        }

        // Set data
        AppInfo item = apps.get(position);
        // Records which package this row now shows; the icon task compares it on completion, so a
        // recycled row is not given an icon requested for an earlier app.
        holder.key = item.packageName;
        holder.name.setText(item.label);

        // Get icon (on background thread)
        new AppIconLoader(AppListAdapter.this, holder).execute(item.packageName);

        return rowView;
    }
}
