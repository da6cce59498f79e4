/*
 * Lists Wi-Fi access points by SSID and tints each row's status icon active when its network id
 * equals the one stored through setSelectedApnId, and inactive otherwise. Only one network can be
 * marked at a time, since the selection is a single id.
 */
package com.soldara.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.WifiApn;

import java.util.ArrayList;

// The adapter and views
public class WifiApnAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<WifiApn> apns;
    private final int activeColor;
    private final int inactiveColor;
    /**
     * Starts at 0 until setSelectedApnId is called, so a network whose id is 0 shows as active
     * before then.
     */
    private int selectedApnId;

    // Constructor
    public WifiApnAdapter(Context context, LayoutInflater inflater, ArrayList<WifiApn> list) {
        this.context = context;
        this.inflater = inflater;
        apns = list;

        // Colors are resolved once in the constructor and reused for every row.
        activeColor = context.getResources().getColor(R.color.icon_active);
        inactiveColor = context.getResources().getColor(R.color.icon_inactive);
    }

    // Number of items
    @Override
    public int getCount() {
        return apns.size();
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        return apns.get(position);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        WifiApnHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_wifi_access_points, parent, false);
            holder = new WifiApnHolder();
            holder.statusIcon = (ImageView) rowView.findViewById(R.id.iv_wifi_apn_status);
            holder.name = (TextView) rowView.findViewById(R.id.tv_wifi_ap_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (WifiApnHolder) rowView.getTag();
        }

        WifiApn apn = apns.get(position);
        holder.name.setText(apn.ssid);
        // Both branches set a filter, so a reused row never keeps another network's tint.
        if (apn.networkId == selectedApnId) {
            holder.statusIcon.setColorFilter(activeColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.statusIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
        }
        return rowView;
    }

    // Setter
    public void setSelectedApnId(int id) {
        // Only stores the id; rows pick it up when they are next bound, for example after the
        // adapter is notified.
        selectedApnId = id;
    }
}
