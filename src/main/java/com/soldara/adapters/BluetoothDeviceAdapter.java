/*
 * Lists Bluetooth devices by name and tints each row's icon with an active or inactive color,
 * depending on whether the device's address is in the selected set. The set is replaced through
 * setSelectedIds or emptied through clearSelection, and getView reads it each time a row is bound.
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
import com.soldara.objects.BtDevice;

import java.util.ArrayList;
import java.util.HashSet;

// The adapter and views
public class BluetoothDeviceAdapter extends BaseAdapter {
    /**
     * Holds device addresses, not positions, so a device's selection stays with it if the list is
     * reordered.
     */
    final HashSet<String> selectedIds = new HashSet<>();
    private final LayoutInflater inflater;
    private final ArrayList<BtDevice> devices;
    private final int activeColor;
    private final int inactiveColor;

    // Constructor
    public BluetoothDeviceAdapter(Context context, LayoutInflater inflater, ArrayList<BtDevice> list) {
        this.inflater = inflater;
        devices = list;

        // Colors are resolved once here rather than on every bind.
        activeColor = context.getResources().getColor(R.color.icon_active);
        inactiveColor = context.getResources().getColor(R.color.icon_inactive);
    }

    // Number of items
    @Override
    public int getCount() {
        return devices.size();
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        BluetoothDeviceHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.listitem_bluetooth_devices, parent, false);
            holder = new BluetoothDeviceHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.iv_bt_device_icon);
            holder.name = (TextView) rowView.findViewById(R.id.tv_bt_device_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (BluetoothDeviceHolder) rowView.getTag();
        }

        // Set data
        BtDevice d = devices.get(position);
        holder.name.setText(d.name);
        // Both branches set a filter, so a recycled row never keeps the previous device's tint.
        if (selectedIds.contains(d.address)) {
            holder.icon.setColorFilter(activeColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.icon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
        }
        return rowView;
    }

    // Setter
    public void setSelectedIds(HashSet<String> ids) {
        // Copies the given ids, so later changes to the caller's set do not affect the adapter; it
        // does not notify, so rows show the new set when they are next bound.
        selectedIds.clear();
        selectedIds.addAll(ids);
    }

    // Clear selection
    public void clearSelection() {
        selectedIds.clear();
        // Notifies so that visible rows are rebound with the inactive color.
        notifyDataSetChanged();
    }
}
